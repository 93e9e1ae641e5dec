package unnamed;

/**
 * A fixed value put into a request by its key.
 */
public final class LinkField extends Component {
}
