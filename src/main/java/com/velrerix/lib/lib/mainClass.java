/*
 * Holds an empty entry point; main does nothing with its arguments.
 */
package com.velrerix.lib.lib;

public class mainClass {

    public static void main(String[] args) {

    }
}
