/*
 * Builds the point cloud import screen: a tabbed Swing panel for the file list, the settings and
 * the about page, above a log pane and a progress bar. Files come from the chooser or from a drop
 * onto the list. Both paths go through setInputFiles, which clears the table, wraps each file in a
 * format reader on a worker thread, then fills the table with time estimates on the event thread
 * and enables the process button. The process action itself is attached from outside and reads the
 * current settings through the public getters. inputFiles is replaced, not cleared, on every load,
 * and that reference is how a finished load tells whether it is still the latest one.
 */
package com.belteza.vpc_creator;

import com.belteza.api.Api;
import com.belteza.api.Language;
import com.belteza.api.SystemSettings;
import com.belteza.api.VersionChecker;
import com.belteza.api.about.About;
import com.belteza.api.ui.BeltezaFileChooser;
import com.belteza.api.ui.helpers.LayoutHelper;
import com.belteza.api.ui.helpers.LogHelper;
import com.belteza.pointcloud_generator.FileInterface;
import com.belteza.pointcloud_generator.fileformats.ASCII;
import com.belteza.pointcloud_generator.fileformats.E57Java;
import com.belteza.pointcloud_generator.fileformats.Gaussian;
import com.belteza.pointcloud_generator.fileformats.LAS_Reader;
import com.belteza.pointcloud_generator.fileformats.LCC;
import com.belteza.pointcloud_generator.fileformats.LCC2;
import com.belteza.pointcloud_generator.fileformats.LGSx;
import com.belteza.pointcloud_generator.fileformats.PTS;
import com.belteza.pointcloud_generator.fileformats.PTX;
import com.belteza.pointcloud_generator.fileformats.RCP;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;

import org.osgi.framework.BundleContext;

/**
 * Every widget field is null until initComponentsCustom runs, so nothing else may touch them
 * before that call.
 */
public class ImportPanel2 extends JPanel {

	/**
	 * Reassigned to a fresh list by each setInputFiles call. The event-thread step compares
	 * against this reference, so code elsewhere must not swap in another list.
	 */
	private ArrayList<FileInterface> inputFiles = new ArrayList<>();
	private final BeltezaFileChooser fileChooser = new BeltezaFileChooser("", this
			.getClass());
	private final About about;
	private javax.swing.JPanel outputPanel;
	private javax.swing.JProgressBar progressBar;
	private javax.swing.JLabel newVersionLabel;
	private javax.swing.JTabbedPane tabPane;
	private javax.swing.JPanel mainPanel;
	private javax.swing.JScrollPane fileScrollPane;
	private javax.swing.JPanel miniMainPanel;
	private javax.swing.JLabel timeLabel;
	private javax.swing.JButton processButton;
	private javax.swing.JButton addButton;
	private javax.swing.JPanel settingsPanel;
	
	private javax.swing.JCheckBox combineCheck;
	private javax.swing.JButton languageButton;
	private javax.swing.JCheckBox fileNameCheck;
	private javax.swing.JButton helpButton;
	
	private javax.swing.JComboBox<String> radianceCombo;
	private javax.swing.JComboBox<String> unitCombo;
	
	private javax.swing.JSpinner multiSpinner;
	private javax.swing.JSpinner spacingSpinner;
	private javax.swing.JSpinner noiseSpinner;
	
	private javax.swing.JComboBox<String> asciiComboBox;
	private javax.swing.JPanel aboutPanel;
	
	/**
	 * initComponentsCustom must come first, because every later step configures widgets it
	 * creates. setTitleAt(0) and setTitleAt(1) rely on the Files and Settings tabs being added in
	 * that order.
	 */
	public ImportPanel2(final BundleContext context) {
		initComponentsCustom();

		LayoutHelper.setupProgressBar("", 0);

		tabPane.setTabPlacement(JTabbedPane.TOP);
		tabPane.setTitleAt(0, Language.getTranslatedText("VPC_Creator",
				"process_files"));
		tabPane.setTitleAt(1, Language.getTranslatedText("VPC_Creator",
				"settings"));
		combineCheck.setText(Language.getTranslatedText(
				"VPC_Creator", "combine"));
		fileNameCheck.setText(Language.getTranslatedText(
				"VPC_Creator", "file_name"));
		processButton.setCursor(Cursor
				.getPredefinedCursor(Cursor.HAND_CURSOR));
		// Lets the multiplier show up to ten decimal places, so factors such as 0.0254 display
		// exactly. The US survey foot factor shows rounded to ten places.
		final JSpinner.NumberEditor editor = (JSpinner.NumberEditor) multiSpinner
				.getEditor();
		final DecimalFormat format = editor.getFormat();
		format.setMinimumFractionDigits(0);
		format.setMaximumFractionDigits(10);

		// The orange label is added by default and stays only when checkVersion returns true.
		if (!VersionChecker.checkVersion()) {
			outputPanel.remove(newVersionLabel);
		}


		// After registration, LayoutHelper.setupProgressBar calls drive this bar. The earlier call
		// at the top of the constructor runs before it is registered.
		LayoutHelper.registerProgressBar(progressBar);
		// The log pane takes the center, between the version label to the north and the progress
		// bar to the south.
		outputPanel.add(LogHelper.getTextPane(),
				java.awt.BorderLayout.CENTER);
		fileChooser.setMultiSelectionEnabled(true);

		setupFileFilters();

		processButton.setIcon(Api.resizeIcon(new ImageIcon(ImportPanel.class
				.getClassLoader().getResource("icons/goprocess.png")), 32));
		addButton.setIcon(Api.resizeIcon(new ImageIcon(ImportPanel.class
				.getClassLoader().getResource("icons/pointcloud.png")), 32));

		// The about page is opened before its panel is placed into the About tab.
		about = new About(context);
		about.open();

		aboutPanel.add(about.getPanel(), java.awt.BorderLayout.CENTER);

		languageButton.setIcon(Api.resizeIcon(new ImageIcon(PointCloudGenerator.class.getClassLoader().getResource("icons/vpclanguage.png"))));
		helpButton.setIcon(Api.resizeIcon(new ImageIcon(LayoutHelper.class.getClassLoader().getResource("icons/user_guide.png"))));

		// Both steps need fileScrollPane from initComponentsCustom. clearTable posts an empty
		// two-column table, so the list shows headers before any file is loaded.
		setupDragAndDrop();
		clearTable();
	}
	/**
	 * Windows gets a longer list that includes vpcr, vpcx, lcc, lcc2, lgsx, rcp, rcs, ply and spz.
	 * Other systems offer only vpc, e57, las, ptx, xyz and pts. These filters affect only the
	 * chooser, so dropped files are never checked against them.
	 */
	private void setupFileFilters(){
		if(Api.isWindowsOS()){
			fileChooser.addChoosableFileFilter(new FileNameExtensionFilter("All Supported Formats", "vpc", "vpcr", "vpcx", "e57", "las", "lcc", "lcc2", "lgsx","ptx","rcp","rcs","xyz","pts","ply","spz"));
			fileChooser.addChoosableFileFilter(new FileNameExtensionFilter("Belteza Point Cloud (.vpc, .vpcr, .vpcx)", "vpc", "vpcr", "vpcx"));
			fileChooser.addChoosableFileFilter(new FileNameExtensionFilter("XGRIDS Lixel Cyber Color (.lcc, .lcc2)", "lcc", "lcc2"));
			fileChooser.addChoosableFileFilter(new FileNameExtensionFilter("Gaussian Splat (.ply, .spz)", "ply", "spz"));
			fileChooser.addChoosableFileFilter(new FileNameExtensionFilter("E57 (.e57)", "e57"));
			fileChooser.addChoosableFileFilter(new FileNameExtensionFilter("LAS (.las)", "las"));
			fileChooser.addChoosableFileFilter(new FileNameExtensionFilter("Leica (.lgsx, .ptx)", "lgsx","ptx"));
			fileChooser.addChoosableFileFilter(new FileNameExtensionFilter("Recap (.rcp, .rcs)", "rcp", "rcs"));
			fileChooser.addChoosableFileFilter(new FileNameExtensionFilter("ASCII (.xyz, .pts)", "xyz","pts"));
		}else{
			fileChooser.addChoosableFileFilter(new FileNameExtensionFilter("All Supported Formats", "vpc", "e57", "las", "ptx","xyz","pts"));
			fileChooser.addChoosableFileFilter(new FileNameExtensionFilter("Belteza Point Cloud (.vpc)", "vpc"));
			fileChooser.addChoosableFileFilter(new FileNameExtensionFilter("E57 (.e57)", "e57"));
			fileChooser.addChoosableFileFilter(new FileNameExtensionFilter("LAS (.las)", "las"));
			fileChooser.addChoosableFileFilter(new FileNameExtensionFilter("Leica (.ptx)", "ptx"));
			fileChooser.addChoosableFileFilter(new FileNameExtensionFilter("ASCII (.xyz, .pts)", "xyz","pts"));
		}
	}
	/**
	 * The drop is accepted as a copy before its data is read. Data without a file list is still
	 * completed as successful, but nothing is loaded. Any exception reports the drop as failed.
	 */
	private void setupDragAndDrop() {
		fileScrollPane.setDropTarget(new DropTarget(fileScrollPane, new DropTargetAdapter() {
			@Override
			public void drop(DropTargetDropEvent dtde) {
				try {
					dtde.acceptDrop(DnDConstants.ACTION_COPY);
					Transferable transferable = dtde.getTransferable();
					if (transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
						@SuppressWarnings("unchecked")
						List<File> droppedFiles = (List<File>) transferable.getTransferData(DataFlavor.javaFileListFlavor);
						// A null or empty list leaves the current table and file list as they are.
						if (droppedFiles != null && !droppedFiles.isEmpty()) {
							setInputFiles(droppedFiles.toArray(new File[0]));
						}
					}
					dtde.dropComplete(true);
				} catch (Exception ex) {
					ex.printStackTrace();
					dtde.dropComplete(false);
				}
			}
		}));
	}



	/**
	 * Builds the whole widget tree with English texts. The constructor later replaces some of
	 * these texts with translations.
	 */
	private void initComponentsCustom() {
		setLayout(new BorderLayout()); // Main layout for ImportPanel

		// --- Output/Progress Panel (South) ---
		outputPanel = new JPanel(new BorderLayout());
		outputPanel.setMinimumSize(new java.awt.Dimension(212, 150));
		outputPanel.setPreferredSize(new java.awt.Dimension(146, 150));
		progressBar = new JProgressBar();
		// Shown by default. The constructor removes it when the version check does not report
		// true.
		newVersionLabel = new JLabel("NEW VERSION AVAILABLE FOR DOWNLOAD", JLabel.CENTER);
		newVersionLabel.setForeground(Color.ORANGE);
		outputPanel.add(newVersionLabel, BorderLayout.NORTH);
		outputPanel.add(progressBar, BorderLayout.SOUTH); // Progress bar at the bottom of this sub-panel
		add(outputPanel, BorderLayout.SOUTH);

		// --- Tab Pane (Center) ---
		tabPane = new JTabbedPane();
		add(tabPane, BorderLayout.CENTER);

		// --- Main Tab Panel ("Files" tab) ---
		mainPanel = new JPanel(new BorderLayout(5, 5));
		mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		addButton = new JButton(); // Add File button
		addButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				openFiles();
			}
		});
		mainPanel.add(addButton, BorderLayout.NORTH);

		// The viewport gets a brand-new JTable on every clear and every load; the table is never
		// updated in place.
		fileScrollPane = new JScrollPane(); // Table will be set dynamically
		mainPanel.add(fileScrollPane, BorderLayout.CENTER);

		// Sub-panel for time and process button at the bottom of mainPanel
		miniMainPanel = new JPanel(new BorderLayout());

		// Panel for time and process button
		final JPanel timeProcessPanel = new JPanel(new GridLayout(1, 2, 5, 5)); // Use GridLayout for side-by-side
		timeLabel = new JLabel("Total Time:", JLabel.CENTER);
		// The subclass paints the button green whenever it is enabled and returns to default colors
		// when disabled.
		processButton = new JButton() {
			@Override
			public void setEnabled(boolean b) {
				super.setEnabled(b);
				if (b) {
					setBackground(Color.GREEN);
					setForeground(Color.BLACK); // Ensure text is visible
				} else {
					setBackground(null); // Revert to default
					setForeground(null); // Revert to default
				}
			}
		};

		// Stays disabled until a load finishes on the event thread. reset turns it off again.
		processButton.setEnabled(false);

		timeProcessPanel.add(timeLabel);
		timeProcessPanel.add(processButton);
		miniMainPanel.add(timeProcessPanel, BorderLayout.CENTER);

		mainPanel.add(miniMainPanel, BorderLayout.SOUTH);
		tabPane.addTab("Files", mainPanel);

		// --- Settings Tab ---
		JPanel settingsWrapper = new JPanel(new BorderLayout());
		settingsPanel = new JPanel();
		settingsPanel.setLayout(new javax.swing.BoxLayout(settingsPanel, javax.swing.BoxLayout.Y_AXIS));
		settingsPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		// One constraints object serves every group. GridBagLayout copies constraints when a
		// component is added, so each add changes only the fields it needs, and any value not set
		// again carries over to the next add.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(5, 5, 5, 5);
		gbc.anchor = GridBagConstraints.WEST;

		// Group: File Handling
		JPanel fileGroup = new JPanel(new GridBagLayout());
		fileGroup.setBorder(BorderFactory.createTitledBorder("File Handling"));

		combineCheck = new JCheckBox("Combine Clouds", true);
		fileNameCheck = new JCheckBox("Retain File Name(s)", true);
		// Index 0 is RGBI and index 1 is IRGB. The index goes to ASCII.setMode, which is static
		// and so shared by all ASCII readers. It is sent only when the user changes the selection.
		asciiComboBox = new JComboBox<>(new String[]{"RGBI", "IRGB"});
		asciiComboBox.addItemListener(new java.awt.event.ItemListener() {
			@Override
			public void itemStateChanged(java.awt.event.ItemEvent e) {
				if (e.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
					ASCII.setMode(asciiComboBox.getSelectedIndex());
				}
			}
		});

		gbc.gridx = 0; gbc.gridy = 0; gbc.gridwidth = 2; gbc.weightx = 1.0;
		fileGroup.add(combineCheck, gbc);
		gbc.gridy = 1;
		fileGroup.add(fileNameCheck, gbc);
		gbc.gridy = 2; gbc.gridwidth = 1; gbc.weightx = 0;
		fileGroup.add(new JLabel(Language.getTranslatedText("VPC_Creator", "ascii") + ":"), gbc);
		gbc.gridx = 1; gbc.weightx = 1.0;
		fileGroup.add(asciiComboBox, gbc);

		settingsPanel.add(fileGroup);
		settingsPanel.add(Box.createVerticalStrut(10));

		// Group: Filters
		JPanel filterGroup = new JPanel(new GridBagLayout());
		filterGroup.setBorder(BorderFactory.createTitledBorder("Filters"));

		// Both spinners take millimetres and hold Double values. Spacing runs from 0 to 10000 in
		// steps of 1. Noise has no upper bound and steps by 10. The getters turn both into metres.
		spacingSpinner = new JSpinner(new SpinnerNumberModel(0.0, 0, 10000, 1));
		noiseSpinner = new JSpinner(new SpinnerNumberModel(0.0, 0.0, null, 10.0));
		// The strings here are only labels. getRadianceFilter maps the selected index, not the
		// text.
		radianceCombo = new JComboBox<>(new String[]{"0", "50", "100"});

		gbc.gridwidth = 1; gbc.gridy = 0; gbc.gridx = 0; gbc.weightx = 0; gbc.anchor = GridBagConstraints.EAST;
		filterGroup.add(new JLabel(Language.getTranslatedText("VPC_Creator", "spacing") + " (mm):"), gbc);
		gbc.gridx = 1; gbc.weightx = 1.0; gbc.anchor = GridBagConstraints.WEST;
		filterGroup.add(spacingSpinner, gbc);
		gbc.gridy = 1; gbc.gridx = 0; gbc.weightx = 0; gbc.anchor = GridBagConstraints.EAST;
		filterGroup.add(new JLabel(Language.getTranslatedText("VPC_Creator", "noise") + " (mm):"), gbc);
		gbc.gridx = 1; gbc.weightx = 1.0; gbc.anchor = GridBagConstraints.WEST;
		filterGroup.add(noiseSpinner, gbc);
		gbc.gridy = 2; gbc.gridx = 0; gbc.weightx = 0; gbc.anchor = GridBagConstraints.EAST;
		filterGroup.add(new JLabel("Radiance Clear View:"), gbc);
		gbc.gridx = 1; gbc.weightx = 1.0; gbc.anchor = GridBagConstraints.WEST;
		filterGroup.add(radianceCombo, gbc);

		settingsPanel.add(filterGroup);
		settingsPanel.add(Box.createVerticalStrut(10));

		// Group: Transformations
		JPanel transformGroup = new JPanel(new GridBagLayout());
		transformGroup.setBorder(BorderFactory.createTitledBorder("Transformations"));

		// The order of these entries must match the switch in getScale, and getImperialMode hands
		// the raw index out. The default index 2 (m) matches the spinner's starting multiplier of
		// 1.0.
		unitCombo = new JComboBox<>(new String[]{"mm", "cm", "m", "km", "inch", "feet", "US survey feet", "yard", "mile"});
		unitCombo.setSelectedIndex(2);
		// The default is selected before this listener is attached. Attached earlier, it would
		// fire while multiSpinner is still null.
		unitCombo.addItemListener(new java.awt.event.ItemListener() {
			@Override
			public void itemStateChanged(java.awt.event.ItemEvent e) {
				if (e.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
					multiSpinner.setValue(getScale());
				}
			}
		});

		// This spinner has no bounds. A unit change overwrites it with getScale, but the user may
		// then type any other factor.
		multiSpinner = new JSpinner(new SpinnerNumberModel(1.0, null, null, 1.0));
		gbc.gridy = 0; gbc.gridx = 0; gbc.weightx = 0; gbc.anchor = GridBagConstraints.EAST;
		transformGroup.add(new JLabel(Language.getTranslatedText("VPC_Creator", "source") + ":"), gbc);
		gbc.gridx = 1; gbc.weightx = 1.0; gbc.anchor = GridBagConstraints.WEST;
		transformGroup.add(unitCombo, gbc);
		gbc.gridy = 1; gbc.gridx = 0; gbc.weightx = 0; gbc.anchor = GridBagConstraints.EAST;
		transformGroup.add(new JLabel(Language.getTranslatedText("VPC_Creator", "multiplier") + ":"), gbc);
		gbc.gridx = 1; gbc.weightx = 1.0; gbc.anchor = GridBagConstraints.WEST;
		transformGroup.add(multiSpinner, gbc);

		settingsPanel.add(transformGroup);
		settingsPanel.add(Box.createVerticalStrut(10));

		// Group: System
		JPanel sysGroup = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
		languageButton = new JButton();
		languageButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				SystemSettings.chooseLanguage();
			}
		});
		helpButton = new JButton();
		helpButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// Opens the relative URI help.chm through the desktop. A failure is only printed,
				// and the panel carries on.
				try { java.awt.Desktop.getDesktop().browse(new java.net.URI("help.chm")); } catch (Exception ex) { ex.printStackTrace(); }
			}
		});
		sysGroup.add(languageButton);
		sysGroup.add(helpButton);
		settingsPanel.add(sysGroup);

		settingsWrapper.add(settingsPanel, BorderLayout.NORTH);
		JScrollPane settingsScrollPane = new JScrollPane(settingsWrapper);
		settingsScrollPane.setBorder(null);
		tabPane.addTab("Settings", settingsScrollPane);

		// --- About Tab ---
		aboutPanel = new JPanel(new BorderLayout());
		tabPane.addTab("About", aboutPanel);
	}	
	/**
	 * Cancelling, or approving with nothing selected, leaves the current list and table untouched.
	 */
	public void openFiles() {
		if (fileChooser.showOpenDialog(this) == BeltezaFileChooser.APPROVE_OPTION
			&& fileChooser.getSelectedFiles().length > 0) {
			setInputFiles(fileChooser.getSelectedFiles());
		}
	}

	public void showAbout() {
		about.show();
	}
	/**
	 * Only meaningful with more than one file, since a finished load disables this box otherwise.
	 */
	public boolean isCombine() {
		return combineCheck.isSelected();
	}
	public boolean keepFileNames() {
		return fileNameCheck.isSelected();
	}
	public void addProcessButtonActionListener(final ActionListener listener) {
		processButton.addActionListener(listener);
	}

	public int getImperialMode() {
		return unitCombo.getSelectedIndex();
	}
	/**
	 * Turns millimetres into metres, for example 25 mm becomes 0.025.
	 */
	public double getSpacing() {
		return ((Double) spacingSpinner.getValue()) / 1000;
	}
	/**
	 * Same conversion, for example 30 mm of noise becomes 0.03.
	 */
	public double getNoiseFilter() {
		return ((Double) noiseSpinner.getValue()) / 1000;
	}
	/**
	 * Index 1 gives 50 and index 2 gives 100. Index 0, or -1 with nothing selected, gives 0.
	 */
	public int getRadianceFilter() {
		int val = 0;
		if (radianceCombo.getSelectedIndex() > 0) {
				val = (radianceCombo.getSelectedIndex() == 2 ? 100 : 50);
		}
		return val;
	}

	/**
	 * Returns the spinner value, either set by getScale on a unit change or typed by the user.
	 */
	public double getSelectedScale(){
		return (double) multiSpinner.getValue();
	}

	/**
	 * Returns metres per unit for the selected entry. For example, feet gives 0.3048, so 10 ft ×
	 * 0.3048 = 3.048 m. An index outside 0–8, such as -1, falls through to 1.0.
	 */
	private double getScale() {
		switch (unitCombo.getSelectedIndex()) {
			//metric
			case 0:
				return 0.001;
			case 1:
				return 0.01;
			case 2:
				return 1.0;
			case 3:
				return 1000.0;
			//imperial
			case 4:
				return 0.0254; //inch
			case 5:
				return 0.3048; //feet
			case 6:
				return 0.3048006096012192; //US Survey foot
			case 7:
				return 0.9144; //yard
			case 8:
				return 1609.344; //mile
		}
		return 1.0;
	}
	/**
	 * Returns an array copy of whichever list the latest setInputFiles installed.
	 */
	public FileInterface[] getFiles() {
		return inputFiles.toArray(new FileInterface[0]);
	}

	/**
	 * reset clears the table and disables processing before the new list is installed, so
	 * processing cannot start until this load's event-thread step finishes. Every path is logged
	 * first, one per line.
	 */
	public void setInputFiles(final File files[]) {
		reset();
		// Each load fills a list of its own, so a load started while another is still running
		// doesn't mix with it; only the latest list is shown and processed.
		final ArrayList<FileInterface> loading = new ArrayList<>();
		inputFiles = loading;
		LogHelper.logMessage("Import Point Cloud Files:");
		final StringBuilder stringBuilder = new StringBuilder();
		for (File file : files) {
			stringBuilder.append(file.getAbsolutePath()).append("\n");
		}
		LogHelper.logMessage(stringBuilder.toString());

		new Thread(new Runnable() {

			@Override
			public void run() {
				// -1 puts the bar into indeterminate mode while readers are built on this worker
				// thread.
				LayoutHelper.setupProgressBar(
						Language.getTranslatedText("VPC_Creator",
								"reading_files"), -1);
				ImportPanel2.this.revalidate();
				if (files != null) {
					// Filled here and read on the event thread afterwards.
					for (File file : files) {
						// The first format whose supportsFile accepts the file wins, so the order
						// of these checks decides ambiguous files. Any file that no check accepts
						// is read as ASCII.
						if(LAS_Reader.supportsFile(file)){
							loading.add(new LAS_Reader(file));
						}else if(E57Java.supportsFile(file)){
							loading.add(new E57Java(file));
						}else if(PTS.supportsFile(file)){
							loading.add(new PTS(file));
						}else if(PTX.supportsFile(file)){
							loading.add(new PTX(file));
						}else if(RCP.supportsFile(file)){
							loading.add(new RCP(file));
						}else if(LGSx.supportsFile(file)){
							loading.add(new LGSx(file));
						}else if(Gaussian.supportsFile(file)){
							loading.add(new Gaussian(file));
						}else if(LCC.supportsFile(file)){
							loading.add(new LCC(file));
						}else if(LCC2.supportsFile(file)){
							loading.add(new LCC2(file));
						}else{
							loading.add(new ASCII(file));
						}
					}

					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							// A newer load has replaced this one.
							if (inputFiles != loading) {
								return;
							}
							final Object[][] data = new Object[inputFiles.size()][2];
							int pos = 0;
							long totalMillis = 0;
							for (FileInterface f : inputFiles) {
								data[pos][0] = f.getFileName();
								// rough time estimate from the point count; non-LAS formats count double
								long millis = (long) (f.getPointCount() / 100000000.0 * 60 * 2000);
								if(!(f instanceof LAS_Reader)){
									millis *= 2;
								}
								millis += 1000;
								totalMillis += millis;
								final long second = (millis / 1000) % 60;
								final long minute = (millis / (1000 * 60)) % 60;
								// Hours are taken modulo 24, so an estimate of 25 hours shows as
								// 01:00:00. The total below follows the same rule.
								final long hour = (millis / (1000 * 60 * 60)) % 24;
								final String time = String.format("%02d:%02d:%02d", hour, minute, second);
								data[pos][1] = time.trim();
								pos++;
							}

							final long second = (totalMillis / 1000) % 60;
							final long minute = (totalMillis / (1000 * 60)) % 60;
							final long hour = (totalMillis / (1000 * 60 * 60)) % 24;
							final String time = String.format("%02d:%02d:%02d", hour, minute, second);
							timeLabel.setText(Language.getTranslatedText("VPC_Creator","total_time") + ": " + time); 
							
							final String[] columnNames = {Language.getTranslatedText("VPC_Creator", "file"), Language.getTranslatedText("VPC_Creator", "time")};
							MyTableModel model = new MyTableModel(data, columnNames);
							JTable fileTable = new JTable(model);
							
							styleTable(fileTable);
							fileScrollPane.setViewportView(fileTable);
							// This is the only place combineCheck is switched, so a single-file
							// load leaves it disabled until a later load of two or more files.
							combineCheck.setEnabled(inputFiles.size() > 1);
							processButton.setEnabled(true);
							// Returns the bar to idle with no text once the table is in place.
							LayoutHelper.setupProgressBar("", 0);
							
							ImportPanel2.this.revalidate();
							ImportPanel2.this.repaint();
						}
					});
				}
			}
		}).start();
	}
	/**
	 * Posted to the event queue, so when reset runs inside setInputFiles this empty table is shown
	 * before the later invokeLater installs the loaded one.
	 */
	private void clearTable() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				final Object[][] data = new Object[0][2];
				final String[] columnNames = {Language.getTranslatedText("VPC_Creator", "file"), Language.getTranslatedText("VPC_Creator", "time")};
				MyTableModel model = new MyTableModel(data, columnNames);
				JTable fileTable = new JTable(model);
				styleTable(fileTable);
				fileScrollPane.setViewportView(fileTable);
			}
		});
	}
	/**
	 * Column 1, the time column, is fixed at 100 pixels. The count check keeps a single-column
	 * table from failing on getColumn(1).
	 */
	private void styleTable(JTable table){
		table.setRowHeight(26);
		table.setShowVerticalLines(false);
		table.setIntercellSpacing(new Dimension(0, 1));

		if(table.getColumnModel().getColumnCount() > 1){
			table.getColumnModel().getColumn(1).setMinWidth(100);
			table.getColumnModel().getColumn(1).setMaxWidth(100);
		}
		// Adjust the next line to increase/decrease the height
		table.setPreferredScrollableViewportSize(new Dimension(table.getWidth(), table.getHeight()));
	}
	/**
	 * Leaves inputFiles untouched, so getFiles keeps returning the previous readers until
	 * setInputFiles installs a new list.
	 */
	public void reset() {
		clearTable();
		processButton.setEnabled(false);
	}

	/**
	 * A table model that makes every cell read-only, so file names and estimates cannot be edited
	 * in place.
	 */
	private static class MyTableModel extends DefaultTableModel {

		public MyTableModel(final Object[][] data, final Object[] columnNames) {
			super(data, columnNames);
		}

		@Override
		public boolean isCellEditable(int row, int col) {
			return false;
		}
	}
}
