package org.jalbevio.dms.api;

// 
//	IFragmentData - marker interface for exposing additional fragment data
//
public interface IFragmentData {
}
