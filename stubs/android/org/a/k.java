// Stand-in for the obfuscated crash reporter's interaction mode.
package org.a;

public enum k {
    DIALOG
}
