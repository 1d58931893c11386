/*
 * Declares an empty public class with no fields or methods.
 */
package dalrovia.singh.nitnem.utility;

public class Constants {
}
