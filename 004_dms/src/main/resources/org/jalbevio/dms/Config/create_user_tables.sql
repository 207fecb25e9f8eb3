CREATE TABLE dms_users(
	id serial PRIMARY KEY,
	uuid text,
	accesstype integer,
	benutzername text,
	benutzerpassword text,
	beschreibung text,
	benutzeremail text,
	lastaccessdate timestamp,
	gesperrt boolean,
	aenderungsdatum timestamp,
	geaendertvon text,
	erstellungsdatum timestamp,
	erstelltvon text,
	sessionparameters bytea,
	entityparameters bytea,
	changeable boolean,
	retrievable boolean
);

CREATE TABLE dms_usergroups(
	id serial PRIMARY KEY,
	uuid text,
	name text,
	beschreibung text,
	aenderungsdatum timestamp,
	geaendertvon text,
	erstellungsdatum timestamp,
	erstelltvon text,
	entityparameters bytea
);

CREATE TABLE dms_userrelations(
	id serial PRIMARY KEY,
	userrelationtype integer,
	idrelation1 integer,
	idrelation2 integer,
	aenderungsdatum timestamp,
	geaendertvon text,
	erstellungsdatum timestamp,
	erstelltvon text
);

CREATE TABLE dms_tenants(
	id serial PRIMARY KEY,
	tenant text,
	description text,
	aenderungsdatum timestamp,
	geaendertvon text,
	erstellungsdatum timestamp,
	erstelltvon text
);
