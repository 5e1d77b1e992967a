/*
 * Callbacks that a stream player UI receives for buffering, play, stop, service close and error
 * events.
 */
package hu.alrovo.interfaces;

public interface StreamPlayerUIInterface {

    void bufferStarted();

    void bufferEnded();

    void stopped();

    void played();

    void serviceClosed();

    void error();

}
