/*
 * Declares an empty class with no members or behavior.
 */
package balance;

public class Placeholder {
}
