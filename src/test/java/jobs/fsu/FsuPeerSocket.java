package jobs.fsu;

import android.bluetooth.BluetoothSocket;

import java.io.InputStream;
import java.io.OutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothSocket;

import standin.FsuBluetoothPeer;

/** Robolectric's Bluetooth socket with the FSU stand-in at its far end. */
@Implements(BluetoothSocket.class)
public class FsuPeerSocket extends ShadowBluetoothSocket {

    /** The FSU the next connected socket talks to. */
    static FsuBluetoothPeer peer;

    @Implementation
    @Override
    protected InputStream getInputStream() {
        return peer.replies();
    }

    @Implementation
    @Override
    protected OutputStream getOutputStream() {
        return peer.commands();
    }
}
