/*
 * Exercises BrLoan, both its record converter and its command-line entry point. Converter tests
 * build raw records by hand and check the mapped output. The main test writes a temporary input
 * file and reads back the printed text through runMain, which captures standard output.
 */
package com.telvitor.brloan;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class BrLoanTest {

    @Test
    public void convertsRecordTakingHigherOfCellAndId() {
        Map<String, String> record = new HashMap<String, String>();
        record.put("tl_m1_cell_nobank_allamount", "b");
        record.put("tl_m1_id_nobank_allamount", "d");
        record.put("tl_m2_cell_nobank_passnum", "5");
        record.put("tl_m2_id_nobank_passnum", "3");
        record.put("tl_m2_id_nobank_neworgnum", "2");

        Map<String, String> result = new BrLoan().getLoanData(record);

        // Five input keys still yield 72 output keys, so fields with no input get filled in; the
        // m5 assertions expect "na" or "0" for them.
        assertEquals(72, result.size());
        assertEquals("[20k,30k)", result.get("m1_loanamount"));
        // The count pair 5 (cell) and 3 (id) must give 5, so the larger value wins.
        assertEquals("5", result.get("m2_loanaddcnt"));
        assertEquals("2", result.get("m2_orgappcnt"));
        assertEquals("na", result.get("m5_loantopay"));
        assertEquals("0", result.get("m5_loanorgcnt"));
    }

    @Test(expected = NumberFormatException.class)
    public void rejectsCountThatIsNotAnInteger() {
        Map<String, String> record = new HashMap<String, String>();
        record.put("tl_m1_cell_nobank_passnum", "two");
        new BrLoan().getLoanData(record);
    }

    @Test
    public void mainPrintsEachRecordAndReportsMissingFile() throws Exception {
        File input = File.createTempFile("brloan", ".txt");
        input.deleteOnExit();
        Files.write(input.toPath(), ("{\"tl_m1_cell_nobank_passnum\":\"4\",\"tl_m1_id_nobank_passnum\":\"1\"}\n\n"
                + "{\"tl_m1_id_nobank_passnum\":\"7\"}\n").getBytes("UTF-8"));

        String out = runMain(input.getPath());
        String[] lines = out.split("\\R");
        // Two records give 52 lines, 26 per record, and the blank line between them adds none.
        // Each block starts with the map size, so the third line is the first field.
        assertEquals(2 * 26, lines.length);
        assertEquals("72", lines[0]);
        assertEquals("m1_loanaddcnt:4", lines[2]);
        assertEquals("72", lines[26]);
        assertEquals("m1_loanaddcnt:7", lines[28]);

        String missing = new File(input.getParent(), "brloan-no-such-file.txt").getPath();
        // trim drops the line break printed after the error message.
        assertEquals("Unable to open file '" + missing + "'", runMain(missing).trim());
    }

    /**
     * Standard output is shared global state. The finally block restores it even if main throws,
     * so later tests still print normally.
     */
    private static String runMain(String fileName) {
        PrintStream stdout = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            BrLoan.main(new String[] {fileName});
        } finally {
            System.setOut(stdout);
        }
        return buffer.toString();
    }
}
