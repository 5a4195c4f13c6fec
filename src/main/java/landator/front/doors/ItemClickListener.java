package landator.front.doors;

/**
 * Told which row of an index grid was tapped.
 */
public interface ItemClickListener {
    void onItemClick(int position);
}
