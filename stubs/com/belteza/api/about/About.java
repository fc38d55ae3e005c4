/*
 * Stand-in for the maker's API library (com.belteza.api.about): the name and version of the
 * context's bundle, as a panel and as a dialog.
 */
package com.belteza.api.about;

import java.awt.GridLayout;
import java.util.Dictionary;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;

public class About {
	private final BundleContext context;
	private String text;
	private JPanel panel;

	public About(BundleContext context) {
		this.context = context;
	}

	public void open() {
		Dictionary<String, String> headers = context.getBundle().getHeaders();
		String name = headers.get(Constants.BUNDLE_NAME);
		String version = "Version " + headers.get(Constants.BUNDLE_VERSION);
		text = name + "\n" + version;
		panel = new JPanel(new GridLayout(2, 1));
		panel.add(new JLabel(name, JLabel.CENTER));
		panel.add(new JLabel(version, JLabel.CENTER));
	}

	public JPanel getPanel() {
		return panel;
	}

	public void show() {
		JOptionPane.showMessageDialog(null, text, "About", JOptionPane.INFORMATION_MESSAGE);
	}
}
