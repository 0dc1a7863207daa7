/*
 * Builds the desktop window that picks a sent-message file and a receipt file, runs CheckService
 * on them and lists each reported error as a table row. The two Select buttons only fill the path
 * fields. The execute button reads those fields, clears the table, calls readReceiptFile and adds
 * one row per returned ShowBean. All widgets hang off the shell made in createContents, which open
 * calls before starting the event loop.
 */
package com.zenvetra.main;

import com.zenvetra.bean.ShowBean;
import com.zenvetra.service.CheckService;
import com.zenvetra.swt.SWTResourceManager;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * 
 * Receipt Tool程序入口
 *
 */
public class Show {

	protected Shell shell;
	private Text textSend;
	private Text textRecv;
	private Table table;

	private TableColumn tblclmnNewColumn;
	private TableColumn tblclmnNewColumn_1;
	private TableColumn tblclmnNewColumn_2;
	private TableColumn tblclmnNewColumn_3;
	
	/**
	 * Launch the application.
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		Show window = new Show();
		window.open();
	}

	/**
	 * Open the window.
	 */
	public void open() {
		// The loop keeps the program alive until the shell is closed; readAndDispatch returns
		// false when no event is pending, and sleep then waits for the next one instead of
		// spinning.
		Display display = Display.getDefault();
		createContents();
		shell.open();
		shell.layout();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	/**
	 * Create contents of the window.
	 */
	protected void createContents() {
		shell = new Shell();
		shell.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW));
		shell.setSize(900, 720);
		shell.setText("Receipt Tool");
		// With a null layout every widget is placed by its own setBounds pixel values, so resizing
		// the shell does not move them.
		shell.setLayout(null);

		textSend = new Text(shell, SWT.WRAP);
		textSend.setBackground(SWTResourceManager.getColor(SWT.COLOR_TITLE_BACKGROUND_GRADIENT));
		textSend.setBounds(110, 22, 600, 26);

		Button btnSend = new Button(shell, SWT.NONE);
		btnSend.setBounds(720, 20, 120, 30);
		btnSend.setText("Select");
		btnSend.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent arg0) {

			}

			@Override
			public void widgetSelected(SelectionEvent arg0) {
				FileDialog fileDialog = new FileDialog(shell, SWT.OPEN);
				// The first filter limits the dialog to XML files and the second shows every file;
				// the dialog starts in the working directory.
				fileDialog.setFilterExtensions(new String[] { "*.XML;" , "*.*"});
				fileDialog.setFilterPath(System.getProperty("user.dir"));
				fileDialog.setText("open ");
				String dir = fileDialog.open();
				// open returns null when the dialog is cancelled, which leaves the current path
				// untouched.
				if (dir == null) {
					return ;
				}
				textSend.setText(dir);
			}
		});
		
		textRecv = new Text(shell, SWT.WRAP);
		textRecv.setBackground(SWTResourceManager.getColor(SWT.COLOR_TITLE_BACKGROUND_GRADIENT));
		textRecv.setBounds(110, 52, 600, 26);
		
		Button btnRecv = new Button(shell, SWT.NONE);
		btnRecv.setBounds(720, 50, 120, 30);
		btnRecv.setText("Select");
		
		Composite composite = new Composite(shell, SWT.NONE);
		composite.setBounds(20, 171, 820, 437);
		
		table = new Table(composite, SWT.BORDER | SWT.FULL_SELECTION);
		table.setBounds(10, 10, 800, 417);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		
		// The four columns are filled left to right from csnm, ticd, errfield and errmsg of each
		// ShowBean.
		tblclmnNewColumn = new TableColumn(table, SWT.LEFT);
		tblclmnNewColumn.setWidth(100);
		tblclmnNewColumn.setText("\u5BA2\u6237\u53F7");
		
		tblclmnNewColumn_1 = new TableColumn(table, SWT.NONE);
		tblclmnNewColumn_1.setWidth(300);
		tblclmnNewColumn_1.setText("\u4E1A\u52A1\u6807\u5FD7\u53F7");
		
		tblclmnNewColumn_2 = new TableColumn(table, SWT.NONE);
		tblclmnNewColumn_2.setWidth(100);
		tblclmnNewColumn_2.setText("\u9519\u8BEF\u5B57\u6BB5");
		
		tblclmnNewColumn_3 = new TableColumn(table, SWT.NONE);
		tblclmnNewColumn_3.setWidth(500);
		tblclmnNewColumn_3.setText("\u9519\u8BEF\u63CF\u8FF0");
		
		Button btnExecButton = new Button(shell, SWT.NONE);
		btnExecButton.setBounds(335, 107, 120, 38);
		btnExecButton.setText("\u6267\u884C\u6821\u9A8C");
		btnExecButton.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				String sendPath = textSend.getText();		//发送文件路径 
				String recvPath = textRecv.getText();		//回执报文路径
				
				TableItem[] tableItems = table.getItems();	//每次执行前清空表格
				for (TableItem item : tableItems) {
					item.dispose();
				}
				
				// A blank or whitespace-only path stops here after the table is already cleared,
				// so rows from an earlier run never remain.
				if(CheckService.isEmpty(sendPath) || CheckService.isEmpty(recvPath)){
					return ;
				}
				//开始执行校验
				CheckService service = new CheckService();
				// This runs on the UI thread, so the window does not respond until the files are
				// parsed and matched.
				List<ShowBean> shows = service.readReceiptFile(sendPath, recvPath);
				//把校验结果填写到表格
				for (ShowBean bean : shows) {
					TableItem item = new TableItem(table, SWT.NONE);
					item.setText(new String[]{bean.getCsnm(),bean.getTicd(),bean.getErrfield(),bean.getErrmsg()});
				}
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent arg0) {
				
			}
		});
		
		Label lblNewLabel = new Label(shell, SWT.NONE);
		lblNewLabel.setAlignment(SWT.CENTER);
		lblNewLabel.setBounds(20, 22, 76, 26);
		lblNewLabel.setText("\u53D1\u9001\u62A5\u6587\uFF1A");
		
		Label lblNewLabel_1 = new Label(shell, SWT.NONE);
		lblNewLabel_1.setAlignment(SWT.CENTER);
		lblNewLabel_1.setBounds(20, 52, 75, 26);
		lblNewLabel_1.setText("\u56DE\u6267\u62A5\u6587\uFF1A");

		// Registered after the labels but still before open shows the shell, so it works like the
		// send-side Select button and fills the receipt path field.
		btnRecv.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				FileDialog fileDialog = new FileDialog(shell, SWT.OPEN);
				fileDialog.setFilterExtensions(new String[] { "*.XML;" , "*.*"});
				fileDialog.setFilterPath(System.getProperty("user.dir"));
				fileDialog.setText("open ");
				String dir = fileDialog.open();
				if (dir == null) {
					return ;
				}
				textRecv.setText(dir);
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent arg0) {
				
			}
		});
	}

}
