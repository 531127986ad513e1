package WelveVex;

/**
 * The registry the string and schema SQL functions are created with; it keeps the column types
 * of the rows the functions read, as TypeRegistry does.
 */
class FunctionRegistry extends TypeRegistry {
}
