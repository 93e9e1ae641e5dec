package unnamed;

/**
 * An entry of the Home screen naming the widget it opens.
 */
public final class Item extends Component {
}
