// Stand-in for the obfuscated crash reporter's configuration annotation (form key j, mode r).
package org.a.a;

import org.a.k;

public @interface a {
    String j();

    k r();
}
