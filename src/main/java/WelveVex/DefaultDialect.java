package WelveVex;

/**
 * The standard SQL dialect: it takes over none of the hooks of DialectType, so every form is
 * written and read in the standard syntax.
 */
class DefaultDialect extends DialectType
{
}
