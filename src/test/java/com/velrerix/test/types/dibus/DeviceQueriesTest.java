/*
 * Drives the DIBUS request builders in QueueStandart against a CLQueue and feeds answers into a
 * DeviceDibus. Requests are read back through drain in queue order, so each list comparison also
 * checks the order in which they were queued. Answers go to the device through addParameters. The
 * results are then read from the device, from LevelUPDibus, or from an observer.
 */
package com.velrerix.test.types.dibus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.velrerix.lib.settings.items.MeasurementSettings;
import com.velrerix.lib.types.Const;
import com.velrerix.lib.types.dibus.LevelUPDibus;
import com.velrerix.lib.types.dibus.QueueStandart;
import com.velrerix.lib.types.dibus.data.Dibus;
import com.velrerix.lib.types.dibus.data.QueueDibus;
import com.velrerix.lib.types.dibus.device.DeviceDibus;
import com.velrerix.lib.types.main.data.CLQueue;
import com.velrerix.lib.types.main.device.Device;
import com.velrerix.lib.types.main.device.observer.DeviceObserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The requests the library queues for a device and what it makes of the answers.
 */
public class DeviceQueriesTest {

    /**
     * Takes requests off the front one at a time with peek and remove until the queue is empty, so
     * the list keeps queue order; an entry that is not a QueueDibus fails the cast.
     */
    static List<QueueDibus> drain(CLQueue queue) {
        List<QueueDibus> result = new ArrayList<>();
        while (!queue.isEmpty()) {
            QueueDibus q = (QueueDibus) queue.peek();
            result.add(q);
            queue.remove(q);
        }
        return result;
    }

    @Test
    public void staticParametersAreAskedWithTheirOwnDataTypes() {
        CLQueue queue = new CLQueue();
        QueueStandart.addStaticParameters(queue, 0, new byte[] {1, 2, 3});
        List<QueueDibus> asked = drain(queue);
        // There is one request per static index, each carrying the data type listed at the same
        // position.
        assertEquals(Dibus.STATIC_HIMERA_INDEXES.length, asked.size());
        for (int i = 0; i < asked.size(); i++) {
            assertEquals(Dibus.STATIC_HIMERA_INDEXES[i], asked.get(i).getIndexHimera()[0]);
            assertEquals(Dibus.DATA_TYPE_STATIC_HIMERA_INDEXES[i], asked.get(i).getDataTypes());
        }
    }

    @Test
    public void currentAlgorithmIsReadThroughIndex15() {
        DeviceDibus device = new DeviceDibus();
        MeasurementSettings all = new MeasurementSettings();
        all.setIndex(222);
        device.getSettings().setId(1);
        device.getSettings().setMeasurements(Arrays.asList(all));
        // two algorithms, the second current: its base index is 37
        device.addParameters(22, 1, "2");
        device.addParameters(21, 1, "37");
        CLQueue queue = new CLQueue();
        QueueStandart.indexSelectUserMeasuringInform(queue, device, new byte[] {1, 2, 3});
        List<Integer> asked = new ArrayList<>();
        for (QueueDibus q : drain(queue)) {
            // The mask turns the signed byte into 0 to 255 so it can be compared with plain ints.
            asked.add(q.getIndexHimera()[0] & 0xff);
        }
        assertEquals(Arrays.asList(34, 35, 36, 15, 40, 41), asked);
    }

    @Test
    public void statusAndAlgorithmCountWithoutTheirParameters() {
        DeviceDibus device = new DeviceDibus();
        device.setFlagRead(Const.StatusReadDevice.STOP);
        device.addParameters(250, 1, "16");
        // a device without a status word answers its index with an error
        device.addParameters(24, 1, Const.TypeMessageAnswer.UNDEFINED_VAR.toString());
        assertEquals(0, device.getGlobalStatus());
        // no current algorithm is answered as a count of none
        assertArrayEquals(new byte[] {21, 0}, LevelUPDibus.noCurAlg(new DeviceDibus()));
    }

    @Test
    public void apertureBaselineMovesToTheValueThatLeftIt() {
        DeviceDibus device = new DeviceDibus();
        device.setFlagRead(Const.StatusReadDevice.STOP);
        device.getSettings().setApertureLower(10);
        device.addParameters(21, 1, "32");
        // Given before the observer is added, this first answer for index 34, 100, is the starting
        // baseline.
        device.addParameters(34, 25, "100");
        // The observer receives this key as its aperture argument, and that is what the list
        // collects.
        device.setKeyListener("panel");
        List<String> changed = new ArrayList<>();
        device.addObserver(new DeviceObserver() {
            public void reRead(Device d) {}
            public void onStatusReadChanged(Device d, Const.StatusReadDevice status) {}
            public void onStatusConnectChanged(Device d, Const.StatusConnection status) {}
            public void onApertureChanged(String aperture, Device d) { changed.add(aperture); }
        });
        // 200 differs from the baseline 100 by more than the lower aperture 10, so it is reported.
        // 205 differs from the new baseline 200 by only 5, so it is not. Had the baseline stayed
        // at 100, 205 would also have been reported, giving two entries.
        device.addParameters(34, 25, "200");
        device.addParameters(34, 25, "205");
        assertEquals(Arrays.asList("panel"), changed);
    }
}
