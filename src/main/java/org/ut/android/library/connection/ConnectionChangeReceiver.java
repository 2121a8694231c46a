package org.ut.android.library.connection;

/**
 * The network change receiver that RuntimeState can hold. Nothing creates one yet.
 */
public class ConnectionChangeReceiver {
}
