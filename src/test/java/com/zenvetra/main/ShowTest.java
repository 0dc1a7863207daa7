/*
 * Drives the Show window end to end: it builds the controls, fills the send and receipt path
 * fields, fires the check button's selection event and reads the results table. The receipt
 * written to the temporary folder holds one CTFL error, so the table should get exactly one row,
 * and a blank receipt path should then empty it. The shell is disposed in the finally block, so a
 * failed assertion does not leave the window open.
 */
package com.zenvetra.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ShowTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void checkButtonFillsTableAndBlankPathEmptiesIt() throws Exception {
		File send = new File(getClass().getResource("/SEND001.XML").toURI());
		// The letter N after the bracket picks the tag set used to read seqnos from each location,
		// as CheckServiceTest shows.
		File recv = tmp.newFile("FB[NSEND001].xml");
		Files.writeString(recv.toPath(), "<MSG><SFID>CTFL</SFID><ERTN>1</ERTN><ERRM>"
				+ "<ERLC>CATIs/CATI[@seqno=2]/HTCRs/HTCR[@seqno=1]/CCIFs/CCIF/TSDTs/TSDT[@seqno=2]/TSIF/CUBH</ERLC>"
				+ "<ERRS>unit price is missing</ERRS></ERRM></MSG>");
		Show show = new Show();
		show.createContents();
		try {
			// textSend, btnSend, textRecv, btnRecv, composite with the table, the check button
			Control[] controls = show.shell.getChildren();
			Text textSend = (Text) controls[0];
			Text textRecv = (Text) controls[2];
			Table table = (Table) ((Composite) controls[4]).getChildren()[0];
			Control check = controls[5];

			textSend.setText(send.getPath());
			textRecv.setText(recv.getPath());
			// Notifying Selection with a bare Event runs the same listeners a click would, with no
			// real input device needed.
			check.notifyListeners(SWT.Selection, new Event());
			assertEquals(1, table.getItemCount());
			TableItem item = table.getItem(0);
			// The ERLC points at CATI 2, HTCR 1 and TSDT 2, so the row takes that entry's name and
			// code from SEND001.XML, and the last path step gives CUBH.
			assertArrayEquals(new String[] { "Beta Ltd", "Q-2", "CUBH", "unit price is missing" },
					new String[] { item.getText(0), item.getText(1), item.getText(2), item.getText(3) });

			// A path of one space is expected to count as blank and leave the table with no rows.
			textRecv.setText(" ");
			check.notifyListeners(SWT.Selection, new Event());
			assertEquals(0, table.getItemCount());
		} finally {
			show.shell.dispose();
		}
	}
}
