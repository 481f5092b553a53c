/*
 * Runs a background thread that waits until the Bluetooth adapter is on and one remote device,
 * identified by its address, is bonded. It then listens on an RFCOMM server socket whose UUID is
 * built from that address, accepts only that device, and parses framed little-endian packets from
 * it. Each frame is tag 0x90, a command byte, a 4-byte length, a status byte for some commands,
 * the payload and a checksum byte. Frames whose checksum matches go to ConnectionListener. Other
 * threads can call sendPacket to write to the connected socket, or cancel/closeConnections to
 * close the sockets, which makes the blocking accept or read in run throw and ends the session.
 */
package com.galmetia.smartclient.btservice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import com.galmetia.smartclient.customize.CustomizeMgr;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.BluetoothHelper;
import com.galmetia.smartclient.util.Utils;
import app.log.AppLog;
import com.google.common.io.LittleEndianDataInputStream;
import com.google.common.io.LittleEndianDataOutputStream;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * Receives packets from the paired device over a classic Bluetooth RFCOMM server socket.
 */
public class ClassicBtServerThread extends Thread {

    /**
     * May be null; every callback site checks it first. Callbacks run on this thread.
     */
    private ConnectionListener listener;
    /**
     * Holds the remote device's Bluetooth address ("XX:XX:XX:XX:XX:XX"). run uses it to look up
     * the device, to build the service UUID, and as the only client address it accepts.
     */
    private String mServiceUuid;
    /**
     * Volatile because cancel sets it from another thread while run polls it at the top of each
     * pass.
     */
    private volatile boolean mStop = false;
    /**
     * True from a successful accept of the expected device until the finally block of that pass.
     */
    private boolean mIsConnected = false;
    private BluetoothServerSocket mServerSocket;
    private BluetoothSocket mClientSocket;
    private InputStream mInputStream;
    private BufferedInputStream mBuff;
    private LittleEndianDataInputStream mIs;
    /**
     * Held only inside closeConnections, so two threads closing at once do not interleave their
     * closes.
     */
    private final Object mLcok = new Object();

    /**
     * If aServiceId is not a valid address, run sets mStop on its first pass and the thread ends.
     */
    public ClassicBtServerThread(String aServiceId, ConnectionListener aListener) {
        listener = aListener;
        mServiceUuid = aServiceId;
    }

    /**
     * Re-serialises the received header and payload in wire order (0x90, cmd, 4-byte little-endian
     * length, status, payload) and sums the negation of every byte modulo 256. For bytes 0x90 and
     * 0x01 the sum is -0x91, which gives 0x6F. A status of 0 adds nothing, so commands without a
     * status byte still match.
     */
    private byte calChecksum(int cmd, int dataLen, int status, byte[] data, int size) {
        ByteArrayOutputStream byteOut = null;
        LittleEndianDataOutputStream out = null;
        try {
            byteOut = new ByteArrayOutputStream();
            out = new LittleEndianDataOutputStream(byteOut);
            out.writeByte(0x90);
            out.writeByte(cmd);
            out.writeInt(dataLen);
            out.writeByte(status);
            out.write(data, 0, size);
        } catch (Exception e) {
            AppLog.warn("[BTServer] Excep in calChecksum. "+e );
        }

        byte[] bytes = byteOut.toByteArray();
        byte sum = 0;
        for (byte b : bytes) {
            // (~b) + 1 is -b in two's complement, so the result is the negated byte sum truncated
            // to 8 bits.
            sum += (~b) + 1;
        }
        return sum;
    }

    /**
     * Reverses the six address groups into the first two UUID fields and appends aUuidEnd. For
     * "AA:BB:CC:DD:EE:FF" it gives "FFEEDDCC-BBAA-" plus the suffix. It returns null when the
     * address does not split into exactly six groups.
     */
    private String buildServiceUuid(String aAddress, String aUuidEnd) {
        String[] bytesStr = aAddress.split(":");
        if (bytesStr.length != 6)
            return null;
        return String.format("%s%s%s%s-%s%s-%s", bytesStr[5], bytesStr[4], bytesStr[3], bytesStr[2], bytesStr[1], bytesStr[0], aUuidEnd);
    }

    public void closeSockets() {
        AppLog.debug("[BTServer] closeSockets()+ tid=" + Thread.currentThread().getId());
        closeConnections();
        AppLog.debug("[BTServer] closeSockets()- tid=" + Thread.currentThread().getId());
    }

    /**
     * Closes the raw stream, the buffered stream, the data stream and the client socket, then the
     * server socket in a separate try. A failure on the client side therefore still leaves the
     * server socket closed. If one client-side close throws, the remaining client items are
     * skipped and their fields stay non-null.
     */
    public void closeConnections() {
        synchronized (mLcok) {
            // close client socket.
            try {
                if (mInputStream != null) {
                    AppLog.debug("[BTServer] Close mInputStream tid=" + Thread.currentThread().getId());
                    mInputStream.close();
                    mInputStream = null;
                }
                if (mBuff != null) {
                    AppLog.debug("[BTServer] Close mBuff tid=" + Thread.currentThread().getId());
                    mBuff.close();
                    mBuff = null;
                }
                if (mIs != null) {
                    AppLog.debug("[BTServer] Close mIs tid=" + Thread.currentThread().getId());
                    mIs.close();
                    mIs = null;
                }
                if (mClientSocket != null) {
                    AppLog.debug("[BTServer] Close mClientSocket tid=" + Thread.currentThread().getId());
                    mClientSocket.close();
                    mClientSocket = null;
                }
            } catch (Exception e) {
                AppLog.warn("[BTServer] Close client socket error. " + e + "," + Utils.getStackTrace(e));
            }
            // close server.
            try {
                if (mServerSocket != null) {
                    AppLog.debug("[BTServer] Close mServerSocket tid=" + Thread.currentThread().getId());
                    mServerSocket.close();
                    mServerSocket = null;
                }
            } catch (Exception e) {
                AppLog.warn("[BTServer] Close server socket error. " + e + "," + Utils.getStackTrace(e));
            }
        }
    }

    public boolean isConnected() {
        return mIsConnected;
    }

    /**
     * Without aForce it only closes when a session is marked connected. A forced reset also closes
     * the listening server socket while run is still waiting in accept.
     */
    public void resetConnection(boolean aForce) {
        AppLog.debug("[BTServer] resetConnect()+ tid=" + Thread.currentThread().getId() + ", force=" + aForce);

        if (aForce == true) {
            closeConnections();
            AppLog.debug("[BTServer] resetConnect()- tid=" + Thread.currentThread().getId());
        } else if (mIsConnected == false) {
            AppLog.debug("[BTServer] resetConnect() skip (mIsConnected is false)- tid=" + Thread.currentThread().getId());
        } else {
            closeConnections();
            AppLog.debug("[BTServer] resetConnect()- tid=" + Thread.currentThread().getId());
        }
    }

    /**
     * Reads mClientSocket once into a local, so a concurrent close that nulls the field does not
     * change the loop. With no socket it returns without sending. Write errors are logged and not
     * reported to the caller.
     */
    public void sendPacket(byte[] value) {
        BluetoothSocket socket = mClientSocket;
        int sentLen = 0;
        int willSend = 0;
        byte[] subArray = null;
        if (socket != null) {
            try {
                while (sentLen < value.length) {
                    // Sends the remainder when 1000 bytes or fewer are left. For 2500 bytes the
                    // chunks are 1000, 1000 and 500.
                    if (sentLen + 1000 >= value.length) {
                        willSend = value.length - sentLen;
                    } else {
                        willSend = 1000;
                    }
                    subArray = new byte[willSend];
                    System.arraycopy(value, sentLen, subArray, 0, willSend);
                    socket.getOutputStream().write(subArray);
                    sentLen += willSend;
                    // Pauses after every chunk of packets longer than 1000 bytes, sleeping 20 ms
                    // with a progress log each time. Exactly 75-byte packets get a single 5 ms
                    // pause. Other packets of up to 1000 bytes are written with no pause.
                    if (value.length > 1000 || value.length == 75) {
                        try {
                            if(value.length == 75){
                                Thread.sleep(5);
                            }else{
                                AppLog.debug("[BTServer] send packet sendPacket() " + sentLen + "/" + value.length);
                                Thread.sleep(20);
                            }
                        } catch (InterruptedException e) {
                            AppLog.warn("[BTServer] send packet failed. " + e + "," + Utils.getStackTrace(e));
                        }
                    }
                }
            } catch (IOException e) {
                AppLog.warn("[BTServer] send packet failed. " + e + "," + Utils.getStackTrace(e));
            }
        }
    }

    /**
     * Closing the sockets makes a blocked accept or read throw. run then reaches its finally block
     * and sees mStop at the loop check. Streams are left for closeSockets in run to close.
     */
    public void cancel() {
        mStop = true;
        try {
            if (mServerSocket != null) {
                mServerSocket.close();
                mServerSocket = null;
            }
        } catch (Exception e) {
            AppLog.warn("[BTServer] excep in closing server socket. " + e);
        }
        try {
            if (mClientSocket != null) {
                mClientSocket.close();
                mClientSocket = null;
            }
        } catch (Exception e) {
            AppLog.warn("[BTServer] excep in closing client socket. " + e);
        }
    }

    @Override
    public void run() {
        AppLog.debug("[BTServer] thread start");
        int cmd;
        int len = 0;
        int dataLen = 0;
        int status = 0;
        int readCnt = 0;
        int readCntTotal = 0;
        int checksum1 = 0;
        int checksum2 = 0;
        int tag = 0;
        // Caps the payload size: a frame whose computed payload exceeds 200 KiB ends the session.
        byte[] mBuffer = new byte[1024 * 200];
        int count = 0;
        BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
        // With no adapter the thread returns before any listener callback.
        if (mAdapter == null)
        {
            AppLog.debug("[BTServer] NO BT hardware.");
            return;
        }
        while (!mStop) {
            try {
                // A continue inside this try still runs the finally block, so every pass,
                // including waits and rejections, calls onDisconnected.
                if (!BluetoothAdapter.checkBluetoothAddress(mServiceUuid)) {
                    AppLog.warn("[BTServer] wrong device address format: " + mServiceUuid);
                    mStop = true;
                    continue;
                }
                BluetoothDevice mAccessory = mAdapter.getRemoteDevice(mServiceUuid);
                if (!mAdapter.isEnabled()) {
                    // Both wait branches share count, so the log appears on passes where count is
                    // 0, roughly once every 11 one-second retries.
                    if (count == 0) {
                        AppLog.debug("[BTServer] BluetoothDevice is disable, sleep and retry.");
                    }
                    count++;
                    if (count > 10) {
                        count = 0;
                    }
                    Thread.sleep(1000);
                    if (AppConfig.getInstance().isFeature101Enabled() == true) {
                        AppLog.debug("[BTServer] BLE ONLY no need classic bt");
                        mStop = true;
                    }
                    continue;
                }
                // Waits for bonding; the type check on the customisation manager ends the thread
                // instead of waiting.
                if (mAccessory.getBondState() != BluetoothDevice.BOND_BONDED) {
                    if (count == 0) {
                        AppLog.debug("[BTServer] not bounded, sleep and retry.");
                    }
                    count++;
                    if (count > 10) {
                        count = 0;
                    }
                    Thread.sleep(1000);
                    if (AppConfig.getInstance().isFeature101Enabled() == true) {
                        AppLog.debug("[BTServer] BLE ONLY no need classic bt2");
                        mStop = true;
                    }
                    if (CustomizeMgr.getInstance().isTypeAx0() == true) {
                        mStop = true;
                    }
                    continue;
                }

                if (AppConfig.getInstance().isFeature101Enabled() == true) {
                    AppLog.debug("[BTServer] isOnlyBl=true. no need classic bt3");
                    mStop = true;
                    continue;
                }
                String uuidId = buildServiceUuid(mServiceUuid, "4DF3-82C2-9B0D0FAF1A35");
                if (uuidId == null) {
                    AppLog.warn("[BTServer] wrong service uuid format: " + mServiceUuid);
                    mStop = true;
                    continue;
                }
                AppLog.warn("[BTServer] bind service id: "+uuidId+","+mAdapter.isDiscovering()+","+mAdapter.isEnabled());
                // Each session opens a fresh server socket with the derived UUID.
                mServerSocket = mAdapter.listenUsingRfcommWithServiceRecord("scootlink", UUID.fromString(uuidId));
                AppLog.debug("[BTServer] wait for client. tid=" + Thread.currentThread().getId());
                // This is a blocking call and will only return on a
                // successful connection or an exception
                mClientSocket = mServerSocket.accept();

                String address = mClientSocket.getRemoteDevice().getAddress();
                // A client with any other address is dropped. closeSockets also closes the server
                // socket, so the next pass listens again.
                if (!address.equals(mServiceUuid)) {
                    AppLog.debug("[BTServer] not allow client. " + address);
                    closeSockets();
                    continue;
                }
                AppLog.debug("[BTServer] client connected. " + address + ", tid=" + Thread.currentThread().getId());

                try {
                    // Closing the listener after accepting limits each session to one client.
                    mServerSocket.close();
                } catch (Exception ex) {
                    AppLog.debug("[BTServer] close server fail.");
                }

                mServerSocket = null;

                // Set before onConnected so the listener sees isConnected() return true.
                mIsConnected = true;
                if (listener != null) {
                    listener.onConnected();
                }
                try {
                    mInputStream = mClientSocket.getInputStream();
                    mBuff = new BufferedInputStream(mInputStream, 1024 * 200);
                    mIs = new LittleEndianDataInputStream(mBuff);

                    // Reads frames until a framing error breaks out or a read throws. End of
                    // stream or a closed socket makes readByte throw, which lands in the inner
                    // catch.
                    while (true) {
                        tag = mIs.readByte();
                        // Masks to 0–255 so the tag compares as 144 rather than -112.
                        tag = 0xFF & tag;
                        if (tag != 0x90) {
                            AppLog.warn("[BTServer] Tag error. " + tag + " = 144");
                            break;
                        }

                        cmd = mIs.readByte() & 0xff;
                        // The length counts the whole frame: 7 bytes of tag, command, length and
                        // checksum, plus 1 if a status byte is present. For cmd 0xA5 with len 17,
                        // dataLen is 10, and 1+1+4+10+1 equals 17.
                        len = mIs.readInt();
                        if (cmd == 0xAE || cmd == 0xB0 || cmd == 0xBE || cmd == 0xB5 || cmd == 0xB6 || cmd == 0xBB || cmd == 0xBC) {
                            status = 0;
                            dataLen = len - 7;
                        } else if (cmd == 0xC3 || cmd == 0xC4 || cmd == 0xC5 || cmd == 0xC6) {
                            status = 0;
                            dataLen = len - 7;
                        } else {
                            switch (cmd) {
                                case 0xA4:
                                    // readByte gives a signed status, so values from 0x80 arrive
                                    // negative. calChecksum writes only the low 8 bits, so the
                                    // checksum is unaffected.
                                    status = mIs.readByte();
                                    dataLen = len - 8;
                                    break;
                                case 0xA5:
                                case 0xA8:
                                case 0xA9:
                                    status = 0;
                                    dataLen = len - 7;
                                    break;
                                case 0xA6:
                                    status = mIs.readByte();
                                    dataLen = len - 8;
                                    break;
                                case 0xA7:
                                    status = mIs.readByte();
                                    dataLen = len - 8;
                                    break;
                                // An unknown command is treated as having no status and no
                                // payload. The byte right after the length is then taken as its
                                // checksum, whatever len says.
                                default:
                                    status = 0;
                                    dataLen = 0;
                                    break;
                            }
                        }

                        AppLog.warn("[BTServer] data size: " + dataLen + "," + cmd + "," + len);
                        // A len below 7 (or 8) gives a negative dataLen, which ends the session
                        // like an oversized one.
                        if (dataLen < 0 || dataLen > mBuffer.length) {
                            AppLog.warn("[BTServer] data size out of range. cmd: " + cmd + ", size " + dataLen);
                            break;       // end while()
                        }
                        if (dataLen > 0) {
                            readCntTotal = 0;
                            // read may return fewer bytes than asked, so it loops until the
                            // payload is full. A -1 (end of stream) leaves the count short and the
                            // check below ends the session.
                            while (readCntTotal < dataLen) {
                                readCnt = mIs.read(mBuffer, readCntTotal, dataLen - readCntTotal);
                                AppLog.warn("[BTServer]   read cnt: " + readCnt);
                                if (readCnt < 0) {
                                    break;
                                }
                                readCntTotal += readCnt;
                            }
                            if (readCntTotal != dataLen) {
                                AppLog.debug("[BTServer] size not matched. cmd: " + cmd + ", type: " + status + ", size " + readCntTotal + ", " + dataLen);
                                break;       // end while()
                            }
                        }

                        checksum1 = mIs.readByte() & 0xff;
                        checksum2 = calChecksum(cmd, len, status, mBuffer, dataLen) & 0xff;
                        AppLog.debug("[BTServer] packet received. cmd: " + cmd + ", size: " + len + ", type: " + status + ", checksum match: " + (checksum1 == checksum2) + "(" + checksum1 + " vs " + checksum2 + ")");
                        // A checksum mismatch drops only that frame; parsing continues with the
                        // next tag byte.
                        if (listener != null && checksum1 == checksum2) {
                            // Copied because mBuffer is overwritten by the next frame.
                            listener.onPacketReceived(cmd, status, Arrays.copyOf(mBuffer, dataLen));
                        }
                    }
                    // Reached only after a break. The socket itself is closed in the finally
                    // block.
                    if (mInputStream != null) {
                        mInputStream.close();
                        mInputStream = null;
                    }
                    if (mBuff != null) {
                        mBuff.close();
                        mBuff = null;
                    }
                    if (mIs != null) {
                        mIs.close();
                        mIs = null;
                    }
                } catch (Exception e) {
                    AppLog.warn("[BTServer] client error2: " + e + "," + mIs);
                    for (StackTraceElement ste : e.getStackTrace()) {
                        AppLog.warn("[BTServer]     " + ste);
                    }
                    if (mInputStream != null) {
                        mInputStream.close();
                        mInputStream = null;
                    }
                    if (mBuff != null) {
                        mBuff.close();
                        mBuff = null;
                    }
                    if (mIs != null) {
                        mIs.close();
                        mIs = null;
                    }
                }
            } catch (Exception e) {
                AppLog.warn("[BTServer] client error: " + e + "," + mClientSocket);
                for (StackTraceElement ste : e.getStackTrace()) {
                    AppLog.warn("[BTServer]     " + ste);
                }
            } finally {
                closeSockets();
                mIsConnected = false;
                if (listener != null) {
                    listener.onDisconnected();
                }
                if (BluetoothHelper.isBluetoothDisabled()){
                    AppLog.warn("[BTServer] Bluetooth turned off, close BT Server thread.");
                    break;
                }
            }
        }

        // After the loop ends, waits one second and closes any sockets again before the thread
        // finishes.
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            AppLog.warn("[BTServer] fail sleep");
        }

        closeSockets();

        AppLog.debug("[BTServer] thread stoped");
    }

    /**
     * Callbacks are invoked on this thread: onConnected once per accepted session, onDisconnected
     * at the end of every pass. onPacketReceived gets the command, the status (0 when the frame
     * has none) and the payload.
     */
    public interface ConnectionListener {
        void onConnected();

        void onPacketReceived(int cmd, int status, byte[] message);

        void onDisconnected();
    }
}
