/*
 * Maps a type constant to a new pipeline instance, and returns null for any value other than the
 * three listed.
 */
package com.mirerio.antifake;

/**
 * <p>
 * Static factory creating a FaceProduction by type.
 * </p>
 * 
 * */
public class FaceProductionIndustory {
	public  final static int FACE_ANTIFAKE = 0;
	public  final static int FACE_WITHOUT_ANTIFAKE = 1;
	public  final static int FACE_COMPLEX_ANTIFAKE = 2;
	
	public static FaceProduction createFaceProduction(int type){
		FaceProduction faceProduction = null;
		if (FACE_ANTIFAKE == type) {
			faceProduction = new AntifakeHandler();
		} else if(FACE_WITHOUT_ANTIFAKE == type){
			faceProduction = new VerifyHandler();
		} else if((FACE_COMPLEX_ANTIFAKE == type)) {
			faceProduction = new ComplexHandler();
		}
		return faceProduction;
	}

}
