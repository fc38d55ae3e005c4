/*
 * Builds the point-cloud import screen, with three tabs (files, settings, about) over a log pane
 * and progress bar, and exposes the chosen settings through getters. Selected files go to
 * setInputFiles, which wraps each one in a FileInterface reader on a background thread. It then
 * hands over to the Swing event thread to fill the file table with time estimates and enable the
 * process button. inputFiles is the state shared between those two threads; each load swaps in a
 * fresh list, so only the latest selection is shown. The constructor must run initComponents
 * before touching any component field.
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
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URI;
import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;

import org.osgi.framework.BundleContext;

/**
 * Panel that owns the file list and the settings controls; a caller attaches its own process
 * action through addProcessButtonActionListener and reads the files and settings back through the
 * getters.
 */
public class ImportPanel extends javax.swing.JPanel {

	/**
	 * Replaced by a new list on every load rather than cleared, so a background load still holding
	 * an older list can tell it has been superseded.
	 */
	private ArrayList<FileInterface> inputFiles;
	/**
	 * Multi-select chooser whose filters depend on the operating system; see the branch in the
	 * constructor.
	 */
	private final BeltezaFileChooser fileChooser;

	/**
	 * Opened once in the constructor; its panel fills the About tab and showAbout reuses the same
	 * instance.
	 */
	private final About about;

	/**
	 * Creates the import panel
	 */
	public ImportPanel(final BundleContext context) {
		// Starts empty, so getFiles returns a zero-length array until a load has run.
		inputFiles = new ArrayList();
		fileChooser = new BeltezaFileChooser("", this.getClass());
		// Every component field is null until this call, so all the setup below must come after
		// it.
		initComponents();

		LayoutHelper.setupProgressBar("", 0);

		// Tab indexes 0 and 1 are the Files and Settings tabs in the order initComponents adds
		// them; the About tab keeps its fixed title.
		tabPane.setTabPlacement(SwingConstants.TOP);
		tabPane.setTitleAt(0,
				Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME,
						"process_files"));
		tabPane.setTitleAt(1, Language.getTranslatedText(
				Activator.LANGUAGE_FILE_NAME, "settings"));

		combineCheck.setText(Language.getTranslatedText(
				Activator.LANGUAGE_FILE_NAME, "combine"));
		fileNameCheck.setText(Language.getTranslatedText(
				Activator.LANGUAGE_FILE_NAME, "file_name"));

		processButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

		// The cast holds because multiSpinner gets a SpinnerNumberModel in initComponents, which
		// gives it a NumberEditor; up to 10 fraction digits lets the US survey foot factor show as
		// 0.3048006096 instead of being rounded.
		JSpinner.NumberEditor numberEditor = (JSpinner.NumberEditor) multiSpinner
				.getEditor();
		DecimalFormat format = numberEditor.getFormat();
		format.setMinimumFractionDigits(0);
		format.setMaximumFractionDigits(10);

		// The orange notice stays only when the version check returns true.
		if (!VersionChecker.checkVersion()) {
			outputPanel.remove(newVersionLabel);
		}

		LayoutHelper.registerProgressBar(this.progressBar);

		// The log pane takes the centre of the output area, between the version notice on top and
		// the progress bar below.
		outputPanel.add(LogHelper.getTextPane(), BorderLayout.CENTER);

		fileChooser.setMultiSelectionEnabled(true);

		// On Windows the chooser lists more extensions (vpcr, vpcx, lcc, lcc2, lgsx, rcp, rcs,
		// ply, spz) than on other systems; the reader chosen for a file in setInputFiles does not
		// depend on the OS.
		if (Api.isWindowsOS()) {
			fileChooser.addChoosableFileFilter(new FileNameExtensionFilter(
					"All Supported Formats", "vpc", "vpcr", "vpcx", "e57",
					"las", "lcc", "lcc2", "lgsx", "ptx", "rcp","rcs", "xyz", "pts",
					"ply", "spz"));
			fileChooser.addChoosableFileFilter(new FileNameExtensionFilter(
					"Belteza Point Cloud (.vpc, .vpcr, .vpcx)", "vpc", "vpcr",
					"vpcx"));
			fileChooser
					.addChoosableFileFilter(new FileNameExtensionFilter(
							"XGRIDS Lixel Cyber Color (.lcc, .lcc2)", "lcc",
							"lcc2"));
			fileChooser
					.addChoosableFileFilter(new FileNameExtensionFilter(
							"Gaussian Splat (.ply, .spz)", "ply", "spz"));
			fileChooser.addChoosableFileFilter(new FileNameExtensionFilter(
					"E57 (.e57)", "e57"));
			fileChooser.addChoosableFileFilter(new FileNameExtensionFilter(
					"LAS (.las)", "las"));
			fileChooser.addChoosableFileFilter(new FileNameExtensionFilter(
					"Leica (.lgsx, .ptx)", "lgsx", "ptx"));
			fileChooser.addChoosableFileFilter(new FileNameExtensionFilter(
					"Recap (.rcp, .rcs)", "rcp","rcs"));
			fileChooser.addChoosableFileFilter(new FileNameExtensionFilter(
					"ASCII (.xyz, .pts)", "xyz", "pts"));
		} else {
			fileChooser.addChoosableFileFilter(new FileNameExtensionFilter(
					"All Supported Formats", "vpc", "e57", "las", "ptx", "xyz",
					"pts"));
			fileChooser.addChoosableFileFilter(new FileNameExtensionFilter(
					"Belteza Point Cloud (.vpc)", "vpc"));
			fileChooser.addChoosableFileFilter(new FileNameExtensionFilter(
					"E57 (.e57)", "e57"));
			fileChooser.addChoosableFileFilter(new FileNameExtensionFilter(
					"LAS (.las)", "las"));
			fileChooser.addChoosableFileFilter(new FileNameExtensionFilter(
					"Leica (.ptx)", "ptx"));
			fileChooser.addChoosableFileFilter(new FileNameExtensionFilter(
					"ASCII (.xyz, .pts)", "xyz", "pts"));
		}

		processButton.setIcon(Api.resizeIcon(new ImageIcon(ImportPanel.class
				.getClassLoader().getResource("icons/goprocess.png")), 32));
		addButton.setIcon(Api.resizeIcon(new ImageIcon(ImportPanel.class
				.getClassLoader().getResource("icons/pointcloud.png")), 32));
		unitLabel.setText(Language.getTranslatedText(
				Activator.LANGUAGE_FILE_NAME, "source")
				+ ":");
		spacingLabel.setText(Language.getTranslatedText(
				Activator.LANGUAGE_FILE_NAME, "spacing")
				+ " (mm):");
		noiseLabel.setText(Language.getTranslatedText(
				Activator.LANGUAGE_FILE_NAME, "noise") + " (mm):");
		asciiLabel.setText(Language.getTranslatedText(
				Activator.LANGUAGE_FILE_NAME, "ascii") + ":");
		multiLabel.setText(Language.getTranslatedText(
				Activator.LANGUAGE_FILE_NAME, "multiplier") + ":");

		processButton.setBackground(Color.GREEN);
		processButton.setForeground(Color.BLACK);

		// The About component is opened before its panel is taken and placed in the About tab.
		about = new About(context);
		about.open();
		aboutPanel.add(about.getPanel(), BorderLayout.CENTER);

		languageButton.setIcon(Api.resizeIcon(new ImageIcon(
				PointCloudGenerator.class.getClassLoader().getResource(
						"icons/vpclanguage.png"))));
		helpButton.setIcon(Api.resizeIcon(new ImageIcon(LayoutHelper.class
				.getClassLoader().getResource("icons/user_guide.png"))));
	}

	/**
	 * Only an approved dialog with at least one selected file starts a load; cancelling keeps the
	 * current list and table.
	 */
	public void openFiles() {
		if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			if (fileChooser.getSelectedFiles().length > 0) {
				setInputFiles(fileChooser.getSelectedFiles());
			}
		}
	}

	public void showAbout() {
		about.show();
	}

	public boolean isCombine() {
		return combineCheck.isSelected();
	}

	public boolean keepFileNames() {
		return fileNameCheck.isSelected();
	}

	public void addProcessButtonActionListener(ActionListener listener) {
		processButton.addActionListener(listener);
	}

	/**
	 * Returns the unit index, 0 to 8, in the order of the unitCombo model (mm first, mile last),
	 * not a flag.
	 */
	public int getImperialMode() {
		return unitCombo.getSelectedIndex();
	}

	/**
	 * The spinner holds millimetres and the result is in metres, for example 25 mm gives 0.025;
	 * the Double cast relies on the double-valued model set in initComponents.
	 */
	public double getSpacing() {
		return ((Double) spacingSpinner.getValue()) / 1000;
	}

	/**
	 * Same millimetre-to-metre conversion as getSpacing, for example 10 mm gives 0.01.
	 */
	public double getNoiseFilter() {
		return ((Double) noiseSpinner.getValue()) / 1000;
	}

	/**
	 * Maps combo index 0, 1 and 2 to 0, 50 and 100, the same values the combo shows.
	 */
	public int getRadianceFilter() {
		int val = 0;
		if (radianceCombo.getSelectedIndex() > 0) {
			val = radianceCombo.getSelectedIndex() == 2 ? 100 : 50;
		}
		return val;
	}

	/**
	 * Returns the multiplier as it stands: unitComboItemStateChanged fills it in from getScale,
	 * but the user may have edited it since.
	 */
	public double getSelectedScale() {
		return (Double) multiSpinner.getValue();
	}

	/**
	 * Metres per unit for each unitCombo index, for example inch gives 0.0254 and US survey feet
	 * gives 1200/3937; an index outside 0 to 8, such as -1 with nothing selected, falls back to
	 * 1.0.
	 */
	private double getScale() {
		switch (unitCombo.getSelectedIndex()) {
		case 0:
			return 0.001;
		case 1:
			return 0.01;
		case 2:
			return 1.0;
		case 3:
			return 1000.0;
		case 4:
			return 0.0254;
		case 5:
			return 0.3048;
		case 6:
			return 0.3048006096012192;
		case 7:
			return 0.9144;
		case 8:
			return 1609.344;
		}
		return 1.0;
	}

	/**
	 * Copies the current list into a new array, so a later load does not change an array a caller
	 * already holds.
	 */
	public FileInterface[] getFiles() {
		return inputFiles.toArray(new FileInterface[0]);
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	@SuppressWarnings("unchecked")
	private void initComponents() {

		outputPanel = new javax.swing.JPanel();
		progressBar = new javax.swing.JProgressBar();
		newVersionLabel = new javax.swing.JLabel();
		tabPane = new javax.swing.JTabbedPane();
		mainPanel = new javax.swing.JPanel();
		fileScrollPane = new javax.swing.JScrollPane();
		miniMainPanel = new javax.swing.JPanel();
		jPanel5 = new javax.swing.JPanel();
		timeLabel = new javax.swing.JLabel();
		processButton = new javax.swing.JButton();
		addButton = new javax.swing.JButton();
		jPanel2 = new javax.swing.JPanel();
		jPanel4 = new javax.swing.JPanel();
		combineCheck = new javax.swing.JCheckBox();
		languageButton = new javax.swing.JButton();
		fileNameCheck = new javax.swing.JCheckBox();
		helpButton = new javax.swing.JButton();
		jLabel4 = new javax.swing.JLabel();
		radianceCombo = new javax.swing.JComboBox<>();
		unitLabel = new javax.swing.JLabel();
		unitCombo = new javax.swing.JComboBox();
		multiLabel = new javax.swing.JLabel();
		multiSpinner = new javax.swing.JSpinner();
		spacingLabel = new javax.swing.JLabel();
		spacingSpinner = new javax.swing.JSpinner();
		noiseLabel = new javax.swing.JLabel();
		noiseSpinner = new javax.swing.JSpinner();
		asciiLabel = new javax.swing.JLabel();
		asciiComboBox = new javax.swing.JComboBox<>();
		aboutPanel = new javax.swing.JPanel();

		setMinimumSize(new java.awt.Dimension(0, 0));
		setLayout(new java.awt.BorderLayout());

		// The output area keeps at least 150 px of height so the log and progress bar stay visible
		// when the window is small.
		outputPanel.setMinimumSize(new java.awt.Dimension(212, 150));
		outputPanel.setPreferredSize(new java.awt.Dimension(146, 150));
		outputPanel.setLayout(new java.awt.BorderLayout());
		outputPanel.add(progressBar, java.awt.BorderLayout.SOUTH);

		newVersionLabel.setForeground(java.awt.Color.orange);
		newVersionLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		newVersionLabel.setText("NEW VERSION AVAILABLE FOR DOWNLOAD");
		outputPanel.add(newVersionLabel, java.awt.BorderLayout.NORTH);

		add(outputPanel, java.awt.BorderLayout.SOUTH);

		mainPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5));
		mainPanel.setMinimumSize(new java.awt.Dimension(0, 0));
		mainPanel.setLayout(new java.awt.BorderLayout(5, 5));

		fileScrollPane.setMinimumSize(null);
		fileScrollPane.setPreferredSize(null);
		mainPanel.add(fileScrollPane, java.awt.BorderLayout.CENTER);

		miniMainPanel.setLayout(new java.awt.BorderLayout());

		jPanel5.setLayout(new java.awt.GridLayout(1, 2, 5, 5));

		timeLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		timeLabel.setText("Total Time:");
		jPanel5.add(timeLabel);

		// Stays disabled until a load has filled the table; reset disables it again.
		processButton.setEnabled(false);
		processButton.setLabel("");
		jPanel5.add(processButton);

		miniMainPanel.add(jPanel5, java.awt.BorderLayout.CENTER);

		mainPanel.add(miniMainPanel, java.awt.BorderLayout.SOUTH);

		addButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				addButtonActionPerformed(evt);
			}
		});
		mainPanel.add(addButton, java.awt.BorderLayout.PAGE_START);

		tabPane.addTab("Files", mainPanel);

		jPanel2.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 10, 1, 10));
		jPanel2.setName(""); // NOI18N
		jPanel2.setLayout(new java.awt.BorderLayout(0, 5));

		// Twelve rows of label and control pairs hold the 16 settings components in 8 rows; the
		// unused rows keep each row short.
		jPanel4.setLayout(new java.awt.GridLayout(12, 2, 5, 5));

		combineCheck.setSelected(true);
		combineCheck.setText("Combine Clouds");
		combineCheck.setMinimumSize(new java.awt.Dimension(0, 0));
		combineCheck.setPreferredSize(null);
		jPanel4.add(combineCheck);

		languageButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				languageButtonActionPerformed(evt);
			}
		});
		jPanel4.add(languageButton);

		fileNameCheck.setSelected(true);
		fileNameCheck.setText("Retain File Name(s)");
		fileNameCheck.setMinimumSize(new java.awt.Dimension(0, 0));
		fileNameCheck.setPreferredSize(null);
		jPanel4.add(fileNameCheck);

		helpButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				helpButtonActionPerformed(evt);
			}
		});
		jPanel4.add(helpButton);

		jLabel4.setText("Radiance Clear View:");
		jPanel4.add(jLabel4);

		// Index order 0, 50, 100 is what getRadianceFilter relies on.
		radianceCombo.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "0", "50", "100" }));
		jPanel4.add(radianceCombo);

		unitLabel.setText("Scale:");
		unitLabel.setMinimumSize(new java.awt.Dimension(0, 0));
		jPanel4.add(unitLabel);

		unitCombo.setMaximumRowCount(4);
		// The entry order must match the case order in getScale and the index returned by
		// getImperialMode.
		unitCombo.setModel(new DefaultComboBoxModel(new String[] { "mm", "cm", "m", "km", "inch", "feet",
				"US survey feet", "yard", "mile" }));
		// The listener is added afterwards, so this default "m" fires no event; the multiplier's
		// own initial 1.0 matches getScale for metres.
		unitCombo.setSelectedIndex(2);
		unitCombo.setMinimumSize(new java.awt.Dimension(0, 0));
		unitCombo.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent evt) {
				unitComboItemStateChanged(evt);
			}
		});
		jPanel4.add(unitCombo);

		multiLabel.setText("Multiplier:");
		jPanel4.add(multiLabel);

		// No minimum or maximum, step 1.0; values are Doubles, which getSelectedScale casts to.
		multiSpinner.setModel(new javax.swing.SpinnerNumberModel(Double.valueOf(1.0), null, null, Double.valueOf(1.0)));
		multiSpinner.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(javax.swing.event.ChangeEvent evt) {
				multiSpinnerStateChanged(evt);
			}
		});
		jPanel4.add(multiSpinner);

		spacingLabel.setText("Spacing (mm):");
		spacingLabel.setMinimumSize(new java.awt.Dimension(0, 0));
		jPanel4.add(spacingLabel);

		// Range 0 to 10000 mm in 1 mm steps; 0 is the default.
		spacingSpinner.setModel(new javax.swing.SpinnerNumberModel(0.0d, 0.0d, 10000.0d, 1.0d));
		spacingSpinner.setMinimumSize(new java.awt.Dimension(0, 0));
		spacingSpinner.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusGained(java.awt.event.FocusEvent evt) {
				spacingSpinnerFocusGained(evt);
			}
		});
		jPanel4.add(spacingSpinner);

		noiseLabel.setText("Noise Filter (mm):");
		noiseLabel.setMinimumSize(new java.awt.Dimension(0, 0));
		jPanel4.add(noiseLabel);

		// No upper bound, 10 mm steps, minimum 0.
		noiseSpinner.setModel(new javax.swing.SpinnerNumberModel(Double.valueOf(0.0d), Double.valueOf(0.0d), null,
				Double.valueOf(10.0d)));
		noiseSpinner.setMinimumSize(new java.awt.Dimension(0, 0));
		jPanel4.add(noiseSpinner);

		asciiLabel.setText("ASCII Order:");
		jPanel4.add(asciiLabel);

		// Index 0 (RGBI) or 1 (IRGB) is passed to ASCII.setMode, but only when the selection
		// changes.
		asciiComboBox.setModel(new DefaultComboBoxModel(new String[] { "RGBI", "IRGB" }));
		asciiComboBox.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent evt) {
				asciiComboBoxItemStateChanged(evt);
			}
		});
		jPanel4.add(asciiComboBox);

		jPanel2.add(jPanel4, java.awt.BorderLayout.CENTER);

		tabPane.addTab("Settings", jPanel2);

		tabPane.addTab("About", aboutPanel);

		add(tabPane, java.awt.BorderLayout.CENTER);
		tabPane.getAccessibleContext().setAccessibleName("tab 1");
	}

	/**
	 * A selection change fires a deselect and a select event; both pass the current index, so the
	 * mode ends up the same.
	 */
	private void asciiComboBoxItemStateChanged(java.awt.event.ItemEvent evt) {
		ASCII.setMode(asciiComboBox.getSelectedIndex());
	}

	private void multiSpinnerStateChanged(javax.swing.event.ChangeEvent evt) {
	}

	/**
	 * Overwrites any multiplier typed by the user with the unit's factor, for example choosing
	 * feet sets 0.3048.
	 */
	private void unitComboItemStateChanged(java.awt.event.ItemEvent evt) {
		multiSpinner.setValue(getScale());
	}

	private void spacingSpinnerFocusGained(java.awt.event.FocusEvent evt) {
	}

	private void addButtonActionPerformed(java.awt.event.ActionEvent evt) {
		openFiles();
	}

	/**
	 * The relative help.chm URI is handed to the desktop browser; any failure is only printed.
	 */
	private void helpButtonActionPerformed(java.awt.event.ActionEvent evt) {
		try {
			Desktop.getDesktop().browse(new URI("help.chm"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void languageButtonActionPerformed(java.awt.event.ActionEvent evt) {
		SystemSettings.chooseLanguage();
	}

	/**
	 * Runs on the calling thread up to the start of the worker; the shown callers are the chooser
	 * path and so the Swing thread.
	 */
	public void setInputFiles(final File files[]) {
		// clearTable only queues its work on the event thread, so the blank table is in place
		// before the one queued when this load completes.
		reset();

		// Each load fills a list of its own, so a load started while another is still running
		// doesn't mix with it; only the latest list is shown and processed.
		final ArrayList<FileInterface> loading = new ArrayList<>();
		inputFiles = loading;
		LogHelper.logMessage("Import Point Cloud Files:");

		// Builds one log entry with one absolute path per line.
		String string = "";
		for (File file : files) {
			string += file.getAbsolutePath() + "\n";
		}
		LogHelper.logMessage(string);

		// Readers are built on a new thread; only the table update goes back to the Swing event
		// thread through invokeLater.
		new Thread(new Runnable() {
			public void run() {
				LayoutHelper.setupProgressBar(Language.getTranslatedText(
						Activator.LANGUAGE_FILE_NAME, "reading_files"), -1);
				ImportPanel.this.revalidate();

				if (files != null) {
					for (File file : files) {
						// The checks run in a fixed order and the first reader that supports the
						// file wins; a file no reader claims is read as ASCII, so every selected
						// file gets a reader.
						if (LAS_Reader.supportsFile(file)) {
							loading.add(new LAS_Reader(file));
						} else if (E57Java.supportsFile(file)) {
							loading.add(new E57Java(file));
						} else if (PTS.supportsFile(file)) {
							loading.add(new PTS(file));
						} else if (PTX.supportsFile(file)) {
							loading.add(new PTX(file));
						} else if (RCP.supportsFile(file)) {
							loading.add(new RCP(file));
						} else if (LGSx.supportsFile(file)) {
							loading.add(new LGSx(file));
						} else if (Gaussian.supportsFile(file)) {
							loading.add(new Gaussian(file));
						} else if (LCC.supportsFile(file)) {
							loading.add(new LCC(file));
						} else if (LCC2.supportsFile(file)) {
							loading.add(new LCC2(file));
						} else {
							loading.add(new ASCII(file));
						}
					}

					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							// A newer load has replaced this one.
							if (inputFiles != loading) {
								// Leaves the table and buttons to the newer load.
								return;
							}
							// One row per reader, with the file name in column 0 and the estimated
							// time in column 1.
							Object[][] data = new Object[inputFiles.size()][2];

							int i = 0;
							long total = 0;
							for (FileInterface f : inputFiles) {
								data[i][0] = f.getFileName();

								// approximate processing time for a file
								long time = (long) ((f.getPointCount() / 100000000.0) * 60.0 * 2000.0);
								// Estimate is 2000 ms per minute-unit per 100 million points,
								// doubled for non-LAS, plus 1000 ms; 50 million points give 60000
								// ms, so LAS shows 00:01:01 and other formats 121000 ms, or
								// 00:02:01.
								if (!(f instanceof LAS_Reader)) {
									time *= 2;
								}
								time += 1000;

								total += time;
								// Hours are taken modulo 24, so an estimate of 25 hours shows as
								// 01:00:00.
								long seconds = (time / 1000) % 60;
								long minutes = (time / (1000 * 60)) % 60;
								long hours = (time / (1000 * 60 * 60)) % 24;

								String str = String.format("%02d:%02d:%02d",
										hours, minutes, seconds);
								data[i][1] = str.trim();
								i++;
							}

							// The total uses the same modulo split as each row, so it wraps the
							// same way past 24 hours.
							long seconds = (total / 1000) % 60;
							long minutes = (total / (1000 * 60)) % 60;
							long hours = (total / (1000 * 60 * 60)) % 24;
							timeLabel.setText(Language.getTranslatedText(
									Activator.LANGUAGE_FILE_NAME, "total_time")
									+ ": "
									+ String.format("%02d:%02d:%02d", hours,
											minutes, seconds));

							String labels[] = new String[] {
									Language.getTranslatedText(
											Activator.LANGUAGE_FILE_NAME, "file"),
									Language.getTranslatedText(
											Activator.LANGUAGE_FILE_NAME, "time") };

							// Read-only model, so the file and time cells cannot be edited in the
							// table.
							MyTableModel model = new MyTableModel(data, labels);

							JTable fileTable = new JTable(model);
							// Adding to the viewport replaces whatever table was shown before, so
							// each load or clear swaps in a new table.
							fileScrollPane.getViewport().add(fileTable);

							fileTable
									.setPreferredScrollableViewportSize(new Dimension(
											fileTable.getWidth(), fileTable
													.getHeight()));

							// Combining needs two or more files, so with one file the checkbox is
							// disabled but keeps its selection, which isCombine still reports.
							combineCheck.setEnabled(inputFiles.size() > 1);
							processButton.setEnabled(true);

							LayoutHelper.setupProgressBar("", 0);
							ImportPanel.this.revalidate();
							ImportPanel.this.repaint();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Shows a table with a single blank row under the same headers, queued on the event thread so
	 * it can be called from any thread.
	 */
	private void clearTable() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				Object[][] data = new Object[1][2];

				String labels[] = new String[] {
						Language.getTranslatedText(
								Activator.LANGUAGE_FILE_NAME, "file"),
						Language.getTranslatedText(
								Activator.LANGUAGE_FILE_NAME, "time") };

				MyTableModel model = new MyTableModel(data, labels);

				JTable fileTable = new JTable(model);
				fileScrollPane.getViewport().add(fileTable);
				fileTable.setPreferredScrollableViewportSize(new Dimension(
						fileTable.getWidth(), fileTable.getHeight()));
			}
		});
	}

	/**
	 * Clears the table and disables processing; inputFiles itself is left to the next load to
	 * replace.
	 */
	public void reset() {
		clearTable();
		processButton.setEnabled(false);
	}

	/**
	 * Table model whose cells are never editable.
	 */
	private static class MyTableModel extends DefaultTableModel {
		public MyTableModel(final Object[][] data, final Object[] labels) {
			super(data, labels);
		}

		/**
		 * Returns false for every cell, so the table only displays the names and estimates.
		 */
		@Override
		public boolean isCellEditable(int row, int col) {
			return false;
		}
	}

	// Variables declaration
	private javax.swing.JPanel aboutPanel;
	private javax.swing.JButton addButton;
	private javax.swing.JComboBox<String> asciiComboBox;
	private javax.swing.JLabel asciiLabel;
	private javax.swing.JCheckBox combineCheck;
	private javax.swing.JCheckBox fileNameCheck;
	private javax.swing.JScrollPane fileScrollPane;
	private javax.swing.JButton helpButton;
	private javax.swing.JLabel jLabel4;
	private javax.swing.JPanel jPanel2;
	private javax.swing.JPanel jPanel4;
	private javax.swing.JPanel jPanel5;
	private javax.swing.JButton languageButton;
	private javax.swing.JPanel mainPanel;
	private javax.swing.JPanel miniMainPanel;
	private javax.swing.JLabel multiLabel;
	private javax.swing.JSpinner multiSpinner;
	private javax.swing.JLabel newVersionLabel;
	private javax.swing.JLabel noiseLabel;
	private javax.swing.JSpinner noiseSpinner;
	private javax.swing.JPanel outputPanel;
	private javax.swing.JButton processButton;
	private javax.swing.JProgressBar progressBar;
	private javax.swing.JComboBox<String> radianceCombo;
	private javax.swing.JLabel spacingLabel;
	private javax.swing.JSpinner spacingSpinner;
	private javax.swing.JTabbedPane tabPane;
	private javax.swing.JLabel timeLabel;
	/**
	 * Raw type because its model is built with a raw DefaultComboBoxModel; its index drives
	 * getScale and getImperialMode.
	 */
	private javax.swing.JComboBox unitCombo;
	private javax.swing.JLabel unitLabel;
}
