// Stand-in for the host platform's API: only what the service calls.
package c5277_interfaces.enums;

public enum ECommandType {
}
