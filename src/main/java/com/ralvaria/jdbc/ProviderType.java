package com.ralvaria.jdbc;

//
// Supported provider type set
//

enum ProviderType {
	/**
	 * Provider kinds the driver distinguishes; the constants carry no further data.
	 */
	Pt_Af,
	Pt_Cast,
	Pt_PiOleDbEnt,
	Pt_PiOleDb
}
