package WelveVex;

/**
 * Marker interface extending {@link ValueSink4}.
 */
public interface DerivedMarker extends ValueSink4
{
}
