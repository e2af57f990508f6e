package com.evtatec.internal.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.evtatec.internal.document.voCharInfo;
import com.evtatec.internal.document.voLayoutItemData;
import com.evtatec.internal.geometry.voPoint;
import com.evtatec.internal.text.voInputRangeElement;

import org.junit.Test;

public class StructureTest {

    private static final class TwoInts extends ParameterList {
        final Int32 a = new Int32();
        final Int32 b = new Int32();
    }

    private static long at(NativeData data) {
        return data.address();
    }

    @Test
    public void newArrayLaysElementsOutOneAfterAnother() {
        voPoint[] points = voPoint.newArray(3);
        assertEquals(3, points.length);
        assertEquals(8, at(points[1]) - at(points[0]));
        assertEquals(16, at(points[2]) - at(points[0]));
        points[1].x.set(2.5f);
        points[1].y.set(-1f);
        // what the engine sees after the first element's address
        voPoint seen = new voPoint();
        seen.mapAddress(at(points[0]) + 8);
        assertEquals(2.5f, seen.x.get(), 0f);
        assertEquals(-1f, seen.y.get(), 0f);
        assertEquals(0f, points[0].x.get(), 0f);
        assertEquals(0f, points[2].y.get(), 0f);

        voInputRangeElement[] elements = voInputRangeElement.newArray(2);
        assertSame(voInputRangeElement[].class, elements.getClass());
        assertEquals(24, at(elements[1]) - at(elements[0]));
        assertEquals(0, voPoint.newArray(0).length);
        try {
            voPoint.newArray(-1);
            fail("negative count accepted");
        } catch (IllegalArgumentException expected) {
            // refused
        }
    }

    @Test
    public void membersFollowCAlignmentAndUnionsOverlay() {
        voCharInfo info = new voCharInfo();
        assertEquals(40, info.getSize());
        assertEquals(8, at(info.gridPoints_0) - at(info));
        assertEquals(36, at(info.gridPoints_3.y) - at(info));

        voLayoutItemData item = new voLayoutItemData();
        // 8 for the type, 40 for the largest member of the union (object: 3 pointers, 1 rectangle)
        assertEquals(48, item.getSize());
        assertEquals(at(item.data.strokes.tagId), at(item.data.guide.guideId));
        item.data.strokes.tagId.set(42L);
        assertEquals(42L, item.data.guide.guideId.get());
        assertEquals(8, at(item.data.object.rect) - at(item.data));

        // each argument of a parameter list takes a pointer-sized slot
        assertEquals(16, new TwoInts().getSize());
    }

    @Test
    public void pointersAndByteArraysCarryWhatTheEngineReads() {
        UInt32 count = new UInt32();
        count.set(0xFFFFFFFFL);
        assertEquals(0xFFFFFFFFL, count.get());
        assertEquals(at(count), new Pointer(count).get());
        assertEquals(0L, Pointer.NULL.get());

        byte[] data = {1, -2, 3};
        Int8[] bytes = Int8.newArray(data);
        assertEquals(1, at(bytes[1]) - at(bytes[0]));
        assertEquals(-2, Int8.toByteArray(bytes)[1]);

        voString string = voString.valueOf("h\u00e9");
        assertEquals(3L, string.byteCount.get());
        assertEquals(Memory.find(string.bytes.get(), 3).address, string.bytes.get());
    }
}
