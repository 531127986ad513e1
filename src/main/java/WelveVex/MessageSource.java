package WelveVex;

/**
 * A catalogue of translated messages; StringResolver, through which MessageFormatter resolves a
 * message of a bundle, under the name the catalogues implement.
 */
public interface MessageSource extends StringResolver {
}
