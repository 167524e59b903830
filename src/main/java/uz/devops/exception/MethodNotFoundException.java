/*
 * Signals an unknown method name; mapError answers it with code -32601.
 */
package uz.devops.exception;

public class MethodNotFoundException extends RuntimeException {
    public MethodNotFoundException() {
        super("Method not found");
    }
}
