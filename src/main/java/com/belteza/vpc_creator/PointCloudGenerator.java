/*
 * Builds and shows a Swing window where the user sets up a point-cloud conversion and starts it.
 * The constructor queues the UI setup on the event thread. The process button copies the panel's
 * settings into a ProcessDetails, adjusts the noise filter for Gaussian inputs, asks for a
 * compression format, then submits a KDTreeGenerator as a long-running process. Closing the window
 * deletes the processing folder and then exits the JVM. The frame and panel fields are shared by
 * these callbacks and are assigned only inside the queued setup.
 */
package com.belteza.vpc_creator;

import com.belteza.api.Api;
import com.belteza.api.ui.helpers.LongRunningProcesses;
import com.belteza.pointcloud_generator.FileInterface;
import com.belteza.pointcloud_generator.KDTreeGenerator;
import com.belteza.pointcloud_generator.ProcessDetails;

import java.awt.Taskbar;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.apache.commons.io.FileUtils;
import org.osgi.framework.BundleContext;

public class PointCloudGenerator {

    /**
     * Stays null until the queued setup runs, so the listeners are the only safe readers.
     */
    private ImportPanel2 pcPanel;
    private JFrame frame;

    public PointCloudGenerator(final BundleContext context) {
        // The constructor returns before the frame exists; all Swing building happens later on the
        // event dispatch thread.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                frame = new JFrame("VPC Creator");

                pcPanel = new ImportPanel2(context);
                pcPanel.addProcessButtonActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent actionEvent) {

                        // Settings are read from the panel at click time, so each click gets a
                        // fresh, independent set of details.
                        ProcessDetails processDetails = new ProcessDetails();

                        processDetails.combine = pcPanel.isCombine();
                        processDetails.spacing = pcPanel.getSpacing();
                        processDetails.noiseFilter = pcPanel.getNoiseFilter();
                        processDetails.keepFileNames = pcPanel.keepFileNames();
                        processDetails.scale = pcPanel.getSelectedScale();

                        // A single Gaussian file switches the noise filter for the whole batch. It
                        // is zero unless a radiance filter is set, for example radiance 30 gives
                        // 70/100 = 0.7, and radiance 95 is clamped to 10/100 = 0.1.
                        for (FileInterface fi : pcPanel.getFiles()) {
                            if (fi.isGaussian()) {
                                processDetails.noiseFilter = 0;
                                if (pcPanel.getRadianceFilter() != 0) {
                                    processDetails.noiseFilter = Math.max(10, (100 - pcPanel.getRadianceFilter())) / 100f;
                                }
                            }
                        }

                        String[] options = new String[]{"VPCR", "VPCX"};
                        // The chosen index is stored directly: 0 is VPCR, 1 is VPCX, and closing
                        // the dialog gives -1, which cancels the conversion.
                        processDetails.compressionMode = JOptionPane.showOptionDialog(pcPanel, "Select:\n\nVPCR (RAW) - No compression, full quality, editable.\n\nVPCX (XSTREAM) - Compressed, web optimised, uneditable.", "Compression Type", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
                        if (processDetails.compressionMode == JOptionPane.CLOSED_OPTION) {
                            return;
                        }

                        // The generator gets the panel's current file list and the details that
                        // were just built.
                        KDTreeGenerator generator = new KDTreeGenerator(context, pcPanel.getFiles(), processDetails, false);
                        LongRunningProcesses.submitLongRunningProcess(generator);
                        // If filesPicked is false, the submitted process is stopped and
                        // unregistered, and each file is reset so a later click starts clean.
                        // Otherwise the panel is cleared for the next batch.
                        if (generator.filesPicked()) {
                            pcPanel.reset();
                        } else {
                            generator.stop();
                            LongRunningProcesses.removeLongRunningProcess(generator);
                            for (FileInterface f : pcPanel.getFiles()) {
                                f.reset();
                            }
                        }
                    }
                });

                // Publishes the frame as an OSGi service under the JFrame class name, with no
                // service properties.
                context.registerService(JFrame.class.getName(), frame, null);
                frame.setSize(400,700);
                frame.setLocationRelativeTo(null);
                frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
                // Exiting goes through this listener's shutdown call rather than through the
                // dispose close operation.
                frame.addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowClosing(WindowEvent e) {
                        super.windowClosing(e);
                        shutdown();
                    }
                });
                frame.getContentPane().add(pcPanel);
                frame.setIconImage(new ImageIcon(PointCloudGenerator.class.getClassLoader().getResource("icons/vee.png")).getImage());

                // A failure to set the taskbar icon is printed and ignored, so the frame is still
                // shown.
                try {
                    Taskbar taskbar = Taskbar.getTaskbar();
                    //set icon for mac os (and other systems which do support this method)
                    taskbar.setIconImage(new ImageIcon(PointCloudGenerator.class.getClassLoader().getResource("icons/arena.png")).getImage());
                } catch (final UnsupportedOperationException e) {
                    System.out.println("The os does not support: 'taskbar.setIconImage'");
                } catch (final SecurityException e) {
                    System.out.println("There was a security exception for: 'taskbar.setIconImage'");
                }

                frame.setVisible(true);
            }
        });
    }

    /**
     * Called from windowClosing, so it blocks the event thread until the folder deletion finishes.
     */
    private void shutdown(){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // A failed deletion is only printed, and the exit below still goes ahead.
                try {
                    FileUtils.deleteDirectory(new File(Api.ARENA_PROCESSING_FOLDER));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
        try{
            // Joining makes sure System.exit runs only after the deletion thread has ended.
            thread.join();
            System.exit(0);
        }catch (Exception ignore){}
    }
}
