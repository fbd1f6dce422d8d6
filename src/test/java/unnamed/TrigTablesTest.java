package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** D2: the GL path turns its billboards (MeshModel, through Matrix4.setRotationTranslate) by these tables at angle & 16383, 16384 steps a turn. */
public class TrigTablesTest {

    @Test
    public void aQuarterTurnIsIndex4096() {
        assertEquals(1f, TrigTables.sinTable[4096], 1e-6f);
        assertEquals(0f, TrigTables.cosTable[4096], 1e-6f);
        assertEquals(-1f, TrigTables.cosTable[8192], 1e-6f);
    }
}
