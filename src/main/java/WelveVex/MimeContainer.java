package WelveVex;

/**
 * An entity that holds MIME body parts (a multipart body); a part made for a container is told
 * which one it belongs to.
 */
public interface MimeContainer {
}
