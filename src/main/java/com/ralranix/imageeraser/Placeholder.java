/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.ralranix.imageeraser;

class Placeholder {
}
