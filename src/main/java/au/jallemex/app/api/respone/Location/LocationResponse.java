package au.jallemex.app.api.respone.Location;

/**
 * Google Directions answer read by getDistanceAndDurationFromGoogle; no caller reads any of its values.
 */
public class LocationResponse {
}
