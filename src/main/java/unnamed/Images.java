package unnamed;

/**
 * The image loader under the name the screens use.
 */
public final class Images extends ImageLoader {
}
