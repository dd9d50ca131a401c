/*
 * Stand-in for the vendor's CH34x USB-to-serial driver (a jar not served by any registry).
 * The scale stand-in does not go through USB, so this holds no driver logic.
 */
package cn.zenmerel.ch34xuartdriver;

public class CH34xUARTDriver {
}
