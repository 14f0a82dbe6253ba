package com.torvibex.GDI;

/**
 * Interface that can be implemented by classes that are started and stopped.
 */
public interface Startable {

    /**
     * Starts the implementing class.
     */
    void start();

    /**
     * Stops the implementing class.
     */
    void stop();
}
