/*
 * Intent extra keys and alpha and storage constants for the camera package.
 */
package me.peltaren.camera

const val ACTION_KEY = "action"
const val CAMERA_ACTION = "camera"
const val VIDEO_ACTION = "video"
const val MEDIUM_ALPHA = 0.6f
const val LOW_ALPHA = 0.3f
const val STORED_LOCALLY_ONLY = 0
