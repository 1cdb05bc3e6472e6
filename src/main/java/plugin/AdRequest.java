package plugin;

/**
 * A request for ads; FloatingAdManager keeps one, cleared on each show.
 */
public final class AdRequest
{
}
