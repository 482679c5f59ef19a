package com.britevio.shared.pg;

/**
 * Constant names form the type field of a PGItem URI and are matched case-sensitively. fwd has no
 * ObjectRef code.
 */
public enum ObjectType
{
	pol,		// Policy
	asn,		// Assignment
	ngr,		// Node Group
	agt,		// Agent
	pkg,		// Package / Module
	gto,
	pga,
	file,		// File
	fwd
}
