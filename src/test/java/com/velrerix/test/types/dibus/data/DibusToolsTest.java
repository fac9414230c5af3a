/*
 * Tests the DibusTools framing helpers: CRC calculation and checking, splitting a CRC into bytes,
 * and assembling a package from raw parts or from a QueueDibus and a DeviceDibus. validation
 * compares results with fixed byte arrays. isEmpty and isNull only call the methods with
 * degenerate input and pass if nothing throws.
 */
package com.velrerix.test.types.dibus.data;

import com.velrerix.lib.types.Const;
import com.velrerix.lib.types.dibus.data.DibusTools;
import com.velrerix.lib.types.dibus.data.QueueDibus;
import com.velrerix.lib.types.dibus.device.DeviceDibus;

import java.util.Arrays;

import org.junit.Assert;
import org.junit.Test;

public class DibusToolsTest {
	
    @Test
    public void test() {
        validation();
        isEmpty();
        isNull();
    }
    private void validation()
    {
        byte calcSrc[] = {1,1,1,5,5,(byte) 0xFE,7,1,2,0};
        long calculateCRC = DibusTools.calculateCRC(calcSrc,calcSrc.length);
        // The same ten bytes and CRC reappear in isCrcSrc, with the CRC stored low byte first
        // after them.
        if (calculateCRC != 0x10859A20L) Assert.fail("Error. calculateCRC. "+calculateCRC);
        
        byte isCrcSrc[] = {1,1,1,5,5,(byte) 0xFE,7,1,2,0,0x20, (byte) 0x9A, (byte) 0x85, 0x10, 0x33,6,6,0x33};
        // With 0 and 10, the CRC of the first ten bytes must match bytes 10 to 13, which are
        // 0x10859A20 low byte first; the trailing bytes do not affect the expected result.
        boolean isCrc = DibusTools.isCRC(isCrcSrc, 0, 10);
        if (!isCrc) Assert.fail("Error. isCRC");
        
        // 0x2F558620 splits into 0x20, 0x86, 0x55, 0x2F, lowest byte first.
        byte toCrcList[] = DibusTools.toCrcList(0x2F558620L);
        if (!Arrays.equals(toCrcList, new byte[]{0x20,(byte) 0x86,0x55,0x2F})) Assert.fail("Error. toCrcList");
        
        byte buildPackage[] = DibusTools.buildPackage(new byte[]{5,5,(byte) 0xFE}, new byte[]{1,1,1}, 6, 1, 1, new byte[]{(byte) 0xF9});
        // Expected: the two three-byte arrays, then 6, 1, 1 and a 0, a CRC 0x2F544520 low byte
        // first, then 0xF9 twice and three zeros.
        if (!Arrays.equals(buildPackage, new byte[]{5,5,(byte) 0xfe,1,1,1,6,1,1,0,(byte) 0x20,0x45,0x54,0x2F,(byte) 0xF9,(byte) 0xF9,0,0,0})) Assert.fail("Error. buildPackage. "+Arrays.toString(buildPackage));
        
        QueueDibus queue = new QueueDibus(Const.TypeProtocol.DIBUS, 5, Const.PackagesOptions.QUERY);
        queue.setAddress(new byte[]{0x34,(byte) 0xD3,1});
        queue.setDataTypes(1);
        queue.setIndexHimera(new byte[]{0x17});
        queue.setPackageTypes(6);
        DeviceDibus device = new DeviceDibus();
        byte building[] = DibusTools.building(queue,device);
        // Same layout as buildPackage: the queue address leads, the 0x17 from setIndexHimera fills
        // the places 0xF9 held, and the CRC changes with it.
        if (!Arrays.equals(building, new byte[]{0x34,(byte) 0xD3,1,1,1,1,6,1,1,0,(byte) 0x23,(byte) 0x45,(byte) 0xB4,0x4D,0x17,0x17,0,0,0})) Assert.fail("Error. building. "+Arrays.toString(building));
    }
    private void isEmpty()
    {
        DibusTools.calculateCRC(new byte[]{},0);
        DibusTools.isCRC(new byte[]{},0,0);
        // Lengths and offsets beyond the empty array must not throw.
        DibusTools.calculateCRC(new byte[]{},998);
        DibusTools.isCRC(new byte[]{},555,66);
        
        DibusTools.buildPackage(new byte[]{}, new byte[]{1,1,1}, 6, 1, 1, new byte[]{(byte) 0xF9});
        DibusTools.buildPackage(new byte[]{5,5,(byte) 0xFE}, new byte[]{}, 6, 1, 1, new byte[]{(byte) 0xF9});
        DibusTools.buildPackage(new byte[]{5,5,(byte) 0xFE}, new byte[]{1,1,1}, 6, 1, 1, new byte[]{});
        DibusTools.buildPackage(new byte[]{5,5,(byte) 0xFE}, new byte[]{1,1,1}, 0, -1, -1, new byte[]{(byte) 0xF9});
    }
    private void isNull()
    {
        DibusTools.calculateCRC(null,0);
        DibusTools.isCRC(null,0,0);
        
        DibusTools.buildPackage(null, new byte[]{1,1,1}, 6, 1, 1, new byte[]{(byte) 0xF9});
        DibusTools.buildPackage(new byte[]{5,5,(byte) 0xFE}, null, 6, 1, 1, new byte[]{(byte) 0xF9});
        DibusTools.buildPackage(new byte[]{5,5,(byte) 0xFE}, new byte[]{1,1,1}, 6, 1, 1, null);
    }
}
