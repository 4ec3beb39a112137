// Stand-in for Spirit bikes as Bluetooth LE devices (advertising, GATT link, control-point commands), played through
// Robolectric's Bluetooth shadows for tests; written from what MachineBTService sends and parses, not real bike firmware.
package com.dalletia.spiritconnect.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Bikes in radio range of the phone. Each bike advertises every {@link #INTERVAL_MS} ms (on the main looper's clock)
 * under its name and MAC, with the FTMS service UUID 0x1826 and manufacturer data (0xFF) holding its live workout
 * reading; accepts a GATT connection (FTMS service 1826/2ADA/2AD9, GEM bikes also 4B480001/2/3); and answers writes
 * to the control point with notifications on the status characteristic, computed from its own state:
 * F1 rename (FTMS echoes F1+name; GEM confirms by the write itself), F3 log read (F3 + error codes),
 * F2 odometer (F2 + runtime hours LE16 + distance km or steps LE32), F4 LED setting (F3 + the setting echoed).
 */
public final class StandInBikes {
    public static final long INTERVAL_MS = 100;
    static final UUID FTMS_SERVICE = uuid16(0x1826), FTMS_STATUS = uuid16(0x2ADA), FTMS_CONTROL = uuid16(0x2AD9), CCCD = uuid16(0x2902);
    static final UUID GEM_SERVICE = UUID.fromString("4b480001-0000-1000-8000-00805f9b34fb"),
            GEM_STATUS = UUID.fromString("4b480002-0000-1000-8000-00805f9b34fb"),
            GEM_CONTROL = UUID.fromString("4b480003-0000-1000-8000-00805f9b34fb");

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, Bike> bikes = new LinkedHashMap<>();
    private final Runnable tick = new Runnable() {
        @Override public void run() { advertise(); main.postDelayed(this, INTERVAL_MS); }
    };

    private StandInBikes() { }

    /** Switches the phone's Bluetooth on and starts advertising the bikes added later. */
    public static StandInBikes start() {
        StandInBikes s = new StandInBikes();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        s.main.postDelayed(s.tick, INTERVAL_MS);
        return s;
    }

    public void stop() {
        main.removeCallbacks(tick);
        for (Bike b : bikes.values()) b.drop();
    }

    /** Puts a bike in range; model decides its Bluetooth module as the app does: 1000 series GEM, others FTMS. */
    public Bike add(String name, String mac, String model) {
        Bike b = new Bike(this, name, mac.toUpperCase(Locale.ROOT), model);
        bikes.put(b.mac, b);
        return b;
    }

    /** The bike with that MAC or (current) name, or null. */
    public Bike bike(String macOrName) {
        for (Bike b : bikes.values()) if (b.mac.equalsIgnoreCase(macOrName) || b.name.equals(macOrName)) return b;
        return null;
    }

    public Collection<Bike> bikes() { return bikes.values(); }

    /** Sends each bike's advertisement now to every running scan whose filters it passes (the looper does this every INTERVAL_MS). */
    public void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) return;
        ShadowBluetoothLeScanner shadow = shadowOf(scanner);
        for (Bike b : new ArrayList<>(bikes.values())) {
            if (!b.inRange) continue;
            ScanResult result = b.scanResult();
            for (ShadowBluetoothLeScanner.ScanParams scan : new ArrayList<>(shadow.getActiveScans())) {
                if (scan.scanCallback() == null || !shadow.getActiveScans().contains(scan)) continue;
                List<ScanFilter> filters = scan.scanFilters();
                // Scan settings such as report delay are ignored here; every matching scan gets an
                // immediate result, whereas Android batches results when a report delay is set.
                if (filters == null || filters.isEmpty() || filters.stream().anyMatch(f -> f.matches(result)))
                    scan.scanCallback().onScanResult(1, result);
            }
        }
    }

    static UUID uuid16(int n) { return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", n)); }

    /** One bike: what it advertises, its link and what its firmware keeps (name, error log, odometer, LED setting). */
    public static final class Bike {
        private final StandInBikes owner;
        private final String mac, model;
        private final boolean gem;
        private final BluetoothDevice device;
        private final List<BluetoothGattService> services = new ArrayList<>();
        private String name;
        private boolean inRange = true;
        private final List<Integer> errors = new ArrayList<>();
        private int runtimeHours, distance;
        private int ledFocus = -1;
        private int[] ledValues = new int[0];
        private int ledMax = 0xFFFF;
        private int rpm, watt, calories, resistance, heartRate, workoutDistance;
        private BluetoothGatt gatt;
        private final List<byte[]> commands = new ArrayList<>();

        Bike(StandInBikes owner, String name, String mac, String model) {
            this.owner = owner; this.name = name; this.mac = mac; this.model = model;
            this.gem = model.toUpperCase(Locale.ROOT).endsWith("1000");
            services.add(service(FTMS_SERVICE, FTMS_STATUS, FTMS_CONTROL));
            if (gem) services.add(service(GEM_SERVICE, GEM_STATUS, GEM_CONTROL));
            device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
            shadowOf(device).setName(name);
            shadowOf(device).setGattConnectionInterceptor(this::accept);
        }

        public String name() { return name; }
        public String mac() { return mac; }
        public String model() { return model; }
        public boolean isGem() { return gem; }
        /** True while a phone holds an open GATT link to it. */
        public boolean connected() { return gatt != null && shadowOf(gatt).isConnected() && !shadowOf(gatt).isClosed(); }
        /** The LED setting last written: focus point (1 HR, 2 watt, 3 RPM; -1 none) and its values. */
        public int ledFocus() { return ledFocus; }
        public int[] ledValues() { return ledValues.clone(); }
        /** Every command written to its control point, oldest first. */
        public List<byte[]> commands() { return new ArrayList<>(commands); }

        /** Error codes in its maintenance log (each one byte, non-zero). */
        public Bike errors(int... codes) { errors.clear(); for (int c : codes) errors.add(c & 0xFF); return this; }
        /** Odometer: total runtime hours and total distance in km (steps for a stepper). */
        public Bike odometer(int hours, int distanceOrSteps) { runtimeHours = hours; distance = distanceOrSteps; return this; }
        /** The highest LED value its firmware takes: a higher one is kept (and echoed back) as this. */
        public Bike ledMax(int max) { ledMax = max; return this; }
        /** The live reading it advertises while ridden. */
        public Bike workout(int rpm, int watt, int calories, int resistance, int heartRate, int distance) {
            this.rpm = rpm; this.watt = watt; this.calories = calories; this.resistance = resistance;
            this.heartRate = heartRate; this.workoutDistance = distance;
            return this;
        }
        /** Out of range it stops advertising and a link it held is lost. */
        public Bike inRange(boolean in) {
            inRange = in;
            if (!in && connected()) shadowOf(gatt).notifyDisconnection(mac);
            return this;
        }

        ScanResult scanResult() {
            ByteArrayOutputStream ad = new ByteArrayOutputStream();
            ad.writeBytes(new byte[] {2, 0x01, 0x06});
            byte[] n = name.getBytes(StandardCharsets.UTF_8);
            ad.write(n.length + 1); ad.write(0x09); ad.writeBytes(n);
            ad.writeBytes(new byte[] {3, 0x03, 0x26, 0x18});
            String[] m = mac.split(":");
            byte[] data = {
                    (byte) Integer.parseInt(m[2], 16), (byte) Integer.parseInt(m[3], 16), (byte) Integer.parseInt(m[4], 16), (byte) Integer.parseInt(m[5], 16),
                    (byte) rpm, (byte) watt, (byte) (watt >> 8), (byte) calories, (byte) (calories >> 8),
                    (byte) resistance, (byte) heartRate, (byte) workoutDistance};
            ad.write(data.length + 1); ad.write(0xFF); ad.writeBytes(data);
            // Every result carries a fixed signal strength of -60 dBm, whereas a real radio's RSSI
            // changes with distance; range is only the inRange flag.
            return new ScanResult(device, ScanRecord.parseFromBytes(ad.toByteArray()), -60, SystemClock.elapsedRealtimeNanos());
        }

        private static BluetoothGattService service(UUID svc, UUID status, UUID control) {
            BluetoothGattService s = new BluetoothGattService(svc, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic st = new BluetoothGattCharacteristic(status,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
            st.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE | BluetoothGattDescriptor.PERMISSION_READ));
            s.addCharacteristic(st);
            s.addCharacteristic(new BluetoothGattCharacteristic(control, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
            return s;
        }

        /** A phone called connectGatt: offer the services and, if in range, report the link up once connectGatt has returned. */
        private void accept(BluetoothGatt g) {
            ShadowBluetoothGatt sg = shadowOf(g);
            BluetoothGattCallback app = sg.getGattCallback();
            sg.setGattCallback(new Link(app));
            for (BluetoothGattService s : services) {
                sg.addDiscoverableService(s);
                for (BluetoothGattCharacteristic c : s.getCharacteristics())
                    if ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) sg.allowCharacteristicNotification(c);
            }
            owner.main.post(() -> {
                if (sg.isClosed()) return;
                if (inRange) { gatt = g; sg.notifyConnection(mac); }
                else if (app != null) app.onConnectionStateChange(g, 133, BluetoothProfile.STATE_DISCONNECTED);
            });
        }

        private void drop() {
            if (connected()) shadowOf(gatt).notifyDisconnection(mac);
            gatt = null;
        }

        /** The firmware: runs one control-point command and gives the status notification to send, or null. */
        private byte[] command(byte[] cmd) {
            if (cmd == null || cmd.length == 0) return null;
            commands.add(cmd.clone());
            switch (cmd[0] & 0xFF) {
                case 0xF1: {
                    int end = 1;
                    while (end < cmd.length && cmd[end] != 0) end++;
                    name = new String(cmd, 1, end - 1, StandardCharsets.UTF_8).trim();
                    shadowOf(device).setName(name);
                    return gem ? null : Arrays.copyOf(cmd, end);
                }
                case 0xF3: {
                    byte[] r = new byte[errors.size() + 1];
                    r[0] = (byte) 0xF3;
                    for (int i = 0; i < errors.size(); i++) r[i + 1] = (byte) (int) errors.get(i);
                    return r;
                }
                case 0xF2:
                    return new byte[] {(byte) 0xF2, (byte) runtimeHours, (byte) (runtimeHours >> 8),
                            (byte) distance, (byte) (distance >> 8), (byte) (distance >> 16), (byte) (distance >> 24)};
                case 0xF4: {
                    if (cmd.length < 2) return null;
                    ledFocus = cmd[1];
                    ledValues = new int[(cmd.length - 2) / 2];
                    byte[] r = cmd.clone();
                    r[0] = (byte) 0xF3;
                    for (int i = 0; i < ledValues.length; i++) {
                        ledValues[i] = Math.min(ledMax, (cmd[2 + 2 * i] & 0xFF) | (cmd[3 + 2 * i] & 0xFF) << 8);
                        r[2 + 2 * i] = (byte) ledValues[i];
                        r[3 + 2 * i] = (byte) (ledValues[i] >> 8);
                    }
                    return r;
                }
                default:
                    return null;
            }
        }

        /** The bike's side of one GATT link: passes every event to the app's callback and answers control-point writes. */
        private final class Link extends BluetoothGattCallback {
            private final BluetoothGattCallback app;
            private boolean notifying;

            Link(BluetoothGattCallback app) { this.app = app; }

            @Override public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                if (state == BluetoothProfile.STATE_DISCONNECTED && g == gatt) gatt = null;
                app.onConnectionStateChange(g, status, state);
            }
            @Override public void onServicesDiscovered(BluetoothGatt g, int status) { app.onServicesDiscovered(g, status); }
            @Override public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) { app.onCharacteristicRead(g, c, status); }
            @Override public void onMtuChanged(BluetoothGatt g, int mtu, int status) { app.onMtuChanged(g, mtu, status); }

            @Override public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                if (CCCD.equals(d.getUuid())) notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                app.onDescriptorWrite(g, d, status);
            }

            @Override public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicWrite(g, c, status);
                if (!FTMS_CONTROL.equals(c.getUuid()) && !GEM_CONTROL.equals(c.getUuid())) return;
                byte[] reply = command(c.getValue());
                if (reply == null || !notifying) return;
                BluetoothGattCharacteristic st = c.getService().getCharacteristic(FTMS_CONTROL.equals(c.getUuid()) ? FTMS_STATUS : GEM_STATUS);
                owner.main.post(() -> {
                    if (shadowOf(g).isClosed() || !shadowOf(g).isConnected()) return;
                    st.setValue(reply);
                    app.onCharacteristicChanged(g, st, reply);
                });
            }
        }
    }
}
