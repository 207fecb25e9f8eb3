CREATE TABLE dms_documents(
	id serial PRIMARY KEY,
	idtenant integer,
	uuid text,
	docname text,
	filename text,
	originfilename text,
	documentdatum timestamp,
	title text,
	subject text,
	author text,
	creator text,
	producer text,
	creationdate timestamp,
	moddate timestamp,
	keywords text,
	numberofpages integer,
	size integer,
	height integer,
	width integer,
	version integer,
	inputtype text,
	outputtype text,
	hashvaluecontent text,
	hashvaluefile text,
	firstlines text,
	processid integer,
	statustypes bytea,
	changeable boolean,
	retrievable boolean,
	aenderungsdatum timestamp,
	geaendertvon text,
	erstellungsdatum timestamp,
	erstelltvon text
);

CREATE TABLE dms_fragments(
	id serial PRIMARY KEY,
	iddocument integer,
	idtenant integer,
	uuid text,
	fragmentname text,
	fragmentvalue text,
	fragmenttype text,
	valid boolean,
	probability double precision,
	page integer,
	description text,
	processid integer,
	statustypes bytea,
	aenderungsdatum timestamp,
	geaendertvon text,
	erstellungsdatum timestamp,
	erstelltvon text
);

CREATE TABLE dms_tags(
	id serial PRIMARY KEY,
	idtenant integer,
	uuid text,
	taggroup text,
	tagname text,
	tagvalue text,
	beschreibung text,
	taghtml text,
	tagbgcolor text,
	tagfgcolor text,
	tagradius integer,
	statustypes bytea,
	aenderungsdatum timestamp,
	geaendertvon text,
	erstellungsdatum timestamp,
	erstelltvon text
);

CREATE TABLE dms_tasks(
	id serial PRIMARY KEY,
	iduser integer,
	idusergroup integer,
	idtenant integer,
	uuid text,
	taskname text,
	description text,
	duedate timestamp,
	processid integer,
	statustypes bytea,
	changeable boolean,
	retrievable boolean,
	aenderungsdatum timestamp,
	geaendertvon text,
	erstellungsdatum timestamp,
	erstelltvon text
);

CREATE TABLE dms_relations(
	id serial PRIMARY KEY,
	idtenant integer,
	relationtype integer,
	relationstatus integer,
	idrelation1 integer,
	idrelation2 integer,
	aenderungsdatum timestamp,
	geaendertvon text,
	erstellungsdatum timestamp,
	erstelltvon text,
	processid integer
);

CREATE TABLE dms_relations_changed(
	id serial PRIMARY KEY,
	id_relations integer,
	idtenant integer,
	relationtype integer,
	relationstatus integer,
	idrelation1 integer,
	idrelation2 integer,
	aenderungsdatum timestamp,
	geaendertvon text,
	erstellungsdatum timestamp,
	erstelltvon text,
	processid integer
);

CREATE TABLE dms_variables(
	id serial PRIMARY KEY,
	idtenant integer,
	uuid text,
	variabletype integer,
	variablegrouptype integer,
	variablegroup text,
	variablename text,
	variablevalue text,
	beschreibung text,
	aenderungsdatum timestamp,
	geaendertvon text,
	erstellungsdatum timestamp,
	erstelltvon text,
	changeable boolean,
	retrievable boolean
);

CREATE TABLE dms_logs(
	id serial PRIMARY KEY,
	iduser integer,
	identity integer,
	idprocess integer,
	entitytype integer,
	messagecode integer,
	logobject text,
	exception text,
	classname text,
	functionname text,
	logtext1 text,
	logtext2 text,
	sessionid text,
	statustype integer,
	viewtype integer,
	aenderungsdatum timestamp,
	geaendertvon text,
	erstellungsdatum timestamp,
	erstelltvon text
);

CREATE TABLE dms_processing(
	id serial PRIMARY KEY,
	processtype integer,
	processstatustype integer,
	processtimestamp timestamp,
	processstarttime timestamp,
	processendtime timestamp,
	numberofinserts integer,
	numberofupdates integer,
	numberofdeletes integer,
	numberofrecords integer,
	text1 text,
	text2 text
);
