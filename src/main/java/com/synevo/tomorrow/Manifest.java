/*
 * Holds the custom permission name as a string constant under Manifest.permission.
 */
package com.synevo.tomorrow;

public final class Manifest
{
    public static final class permission {

        public static final String C2D_MESSAGE = "com.synevo.tomorrow.permission.C2D_MESSAGE";
        
    }
}
