/*
 * Stand-in for the maker's point cloud library (com.belteza.pointcloud_generator): the conversion
 * settings that KDTreeGenerator follows.
 */
package com.belteza.pointcloud_generator;

public class ProcessDetails {
	public boolean combine;
	/** Metres; 0 keeps every point. */
	public double spacing;
	/** Metres; 0 keeps every point. */
	public double noiseFilter;
	public boolean keepFileNames;
	public double scale;
	/** 0 VPCR, 1 VPCX. */
	public int compressionMode;
}
