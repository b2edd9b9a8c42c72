package ca.syberia.net;

import java.net.Socket;

/**
 * Ownership of the socket passes to the factory, so the caller should not close it afterwards.
 */
public
interface ConnectionHandlerFactory {

    /**
    *   Create a ConnectionHandler to organize data transfer
    *   via the given already-connected Socket. The method is
    *   responsible for closing the socket after data transfer
    *   is complete, or if an error makes it impossible to
    *   honor.
    **/
    public abstract ConnectionHandler createHandler(Socket s);
}
