package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TrigTablesTest {

    @Test
    public void aQuarterTurnIsIndex4096() {
        assertEquals(1f, TrigTables.sinTable[4096], 1e-6f);
        assertEquals(0f, TrigTables.cosTable[4096], 1e-6f);
        assertEquals(-1f, TrigTables.cosTable[8192], 1e-6f);
    }
}
