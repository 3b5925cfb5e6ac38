package unnamed;

/**
 * Base of the rows shown in the app lists (the add-app list, rounded icon rows).
 */
public class BaseListItem {
}
