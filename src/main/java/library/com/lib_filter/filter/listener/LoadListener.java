package library.com.lib_filter.filter.listener;

/**
 * Listener an ImageSource takes for its loading; ImageSource itself discards it, and no source of
 * this library reports through it yet, so it declares no callbacks.
 */
public interface LoadListener {
}
