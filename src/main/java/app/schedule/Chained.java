package app.schedule;

/*
 * Marker interface checked by ChainLoader.
 */

public interface Chained {}
