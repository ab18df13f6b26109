/*
 * Runs the engine's self-test, printing any exception and exiting with status 1.
 */
package com.belnelor.common.cipher;

public class ARIA {
  public static void main(String[] args) {
    try {
      ARIAEngine.ARIA_test();
    } catch (Exception e) {
      e.printStackTrace();
      System.exit(1);
    }
  }
}
