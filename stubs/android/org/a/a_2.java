// Stand-in for the obfuscated crash reporter's entry point; it reports nothing.
package org.a;

import android.app.Application;

public class a_2 {
    public static void a(Application app) {
    }
}
