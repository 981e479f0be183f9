package com.ralvaria.rdsa;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Login dialog for a DAS, shown by RDSAAuth.getAuthInteractively when no credentials can be used.
 * After OK the fields hold what was entered.
 */
class AuthDlgWindow extends JDialog
{
	private static final long serialVersionUID = 1L;

	String domainName;
	String userName;
	String password;
	boolean store;

	private final JTextField domainField = new JTextField(20);
	private final JTextField userField = new JTextField(20);
	private final JPasswordField passwordField = new JPasswordField(20);
	private final JCheckBox storeBox = new JCheckBox("Store password");
	private final JLabel errorLabel = new JLabel(" ");
	private boolean canceled;

	AuthDlgWindow() {
		super((Window) null, Dialog.ModalityType.APPLICATION_MODAL);
		setDefaultCloseOperation(HIDE_ON_CLOSE);
	}

	/**
	 * Lays out the dialog for the named DAS.
	 */
	void init(String dasName) {
		setTitle("Log in to " + dasName);
		domainField.setName("domain");
		userField.setName("user");
		passwordField.setName("password");
		storeBox.setName("store");
		errorLabel.setName("error");
		JPanel fields = new JPanel(new GridLayout(0, 2, 4, 4));
		fields.add(new JLabel("Domain:"));
		fields.add(domainField);
		fields.add(new JLabel("User:"));
		fields.add(userField);
		fields.add(new JLabel("Password:"));
		fields.add(passwordField);
		fields.add(storeBox);
		JButton ok = new JButton("OK");
		JButton cancel = new JButton("Cancel");
		ok.addActionListener(e -> {
			domainName = domainField.getText();
			userName = userField.getText();
			password = new String(passwordField.getPassword());
			store = storeBox.isSelected();
			canceled = false;
			setVisible(false);
		});
		cancel.addActionListener(e -> setVisible(false));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		getRootPane().setDefaultButton(ok);
		add(errorLabel, BorderLayout.NORTH);
		add(fields, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
	}

	/**
	 * Shows the text above the fields, wrapped to their width (Swing's HTML counts a pt as one
	 * pixel).
	 */
	void showErrorMessage(String text) {
		int width = ((BorderLayout) getContentPane().getLayout()).getLayoutComponent(BorderLayout.CENTER)
				.getPreferredSize().width;
		errorLabel.setText("<html><body style='width:" + width + "pt'>"
				+ text.replace("&", "&amp;").replace("<", "&lt;"));
	}

	/**
	 * Blocks until OK or Cancel; closing the window counts as Cancel.
	 * 
	 * @return true when cancelled
	 */
	boolean showModal() {
		canceled = true;
		pack();
		setLocationRelativeTo(null);
		setVisible(true);
		return canceled;
	}
}
