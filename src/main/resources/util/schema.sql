-- Tabellen der Datenbank, angelegt von DBConnection.createPersisterFactory, soweit sie fehlen.
-- Je Entity-Klasse eine Tabelle t_<klassenname klein>, Spalten = db-Felder ohne "db", klein.
-- Id wird vom Persister vergeben, Wahrheitswerte als CHAR(1) Y/N, Nummern 0 als NULL.
-- BLOB wird fuer PostgreSQL durch BYTEA ersetzt.

CREATE TABLE t_test (
	Id BIGINT NOT NULL PRIMARY KEY,
	testshortlabel VARCHAR(32672),
	testspsslabel VARCHAR(32672),
	category1 VARCHAR(32672),
	category2 VARCHAR(32672),
	testname VARCHAR(32672),
	testauthor VARCHAR(32672),
	testversion VARCHAR(32672),
	testclosed CHAR(1),
	creationdate VARCHAR(32672),
	lastchangedate VARCHAR(32672),
	userrelevant CHAR(1),
	userdescription VARCHAR(32672),
	userlistinput VARCHAR(32672),
	usernameinput VARCHAR(32672),
	userinputmode VARCHAR(32672),
	interviewerrelevant CHAR(1),
	interviewerdescription VARCHAR(32672),
	interviewerlistinput VARCHAR(32672),
	interviewernameinput VARCHAR(32672),
	interviewerinputmode VARCHAR(32672),
	probandrelevant CHAR(1),
	probanddescription VARCHAR(32672),
	probandlistinput VARCHAR(32672),
	probandnameinput VARCHAR(32672),
	probandinputmode VARCHAR(32672),
	topicrelevant CHAR(1),
	topicdescription VARCHAR(32672),
	topiclistinput VARCHAR(32672),
	topicnameinput VARCHAR(32672),
	topicinputmode VARCHAR(32672),
	repetitionrelevant CHAR(1),
	repetitiondescription VARCHAR(32672),
	repetitionlistinput VARCHAR(32672),
	repetitionnameinput VARCHAR(32672),
	repetitioninputmode VARCHAR(32672),
	testdaterelevant CHAR(1),
	testdatedescription VARCHAR(32672),
	sessiondaterelevant CHAR(1),
	sessiondatedescription VARCHAR(32672),
	testinstructionno BIGINT,
	maxundosteps BIGINT,
	maxreviewsteps BIGINT,
	maxwaittime BIGINT,
	showevaluationtext CHAR(1),
	evaluationheader VARCHAR(32672),
	evaluationfooter VARCHAR(32672),
	showevaluationtext2 CHAR(1),
	evaluationheader2 VARCHAR(32672),
	evaluationfooter2 VARCHAR(32672),
	showevaluationtext3 CHAR(1),
	evaluationheader3 VARCHAR(32672),
	evaluationfooter3 VARCHAR(32672),
	graphicsdefaultsettings VARCHAR(32672),
	graphicsdefaultsettings2 VARCHAR(32672),
	suspendoftestallowed CHAR(1),
	preliminaryendoftestallowed CHAR(1),
	directjumpenabled CHAR(1),
	testinfofilename VARCHAR(32672)
);

CREATE TABLE t_treenode (
	Id BIGINT NOT NULL PRIMARY KEY,
	treenodeno BIGINT,
	supernodeno BIGINT,
	nodeorder INTEGER,
	nodetype VARCHAR(32672),
	nodename VARCHAR(32672),
	testid BIGINT,
	itemno BIGINT,
	attributes VARCHAR(32672)
);

CREATE TABLE t_item (
	Id BIGINT NOT NULL PRIMARY KEY,
	itemname VARCHAR(32672),
	itemno BIGINT,
	iteminstructionno BIGINT,
	intermediateinstructionno BIGINT,
	itemquestion VARCHAR(32672),
	additionalexplanation VARCHAR(32672),
	answerscaleno BIGINT,
	answermode VARCHAR(32672),
	shownumericscalevalue CHAR(1),
	multianswerallowed CHAR(1),
	answersustain CHAR(1),
	freecomments CHAR(1),
	freecommentlabel VARCHAR(32672),
	suppressidenticalitems CHAR(1),
	evaluationtext VARCHAR(32672),
	evaluationcondition VARCHAR(32672),
	evaluationanswerconnword VARCHAR(32672),
	evaluationindent CHAR(1),
	evaluationtext2 VARCHAR(32672),
	evaluationanswerconnword2 VARCHAR(32672),
	evaluationindent2 CHAR(1),
	evaluationtext3 VARCHAR(32672),
	evaluationanswerconnword3 VARCHAR(32672),
	evaluationindent3 CHAR(1),
	testid BIGINT,
	minpoledescription VARCHAR(32672),
	maxpoledescription VARCHAR(32672),
	reversepoledisplay CHAR(1),
	answersustainfromtest VARCHAR(32672),
	suppressdisplayofcopiedanswer CHAR(1)
);

CREATE TABLE t_instruction (
	Id BIGINT NOT NULL PRIMARY KEY,
	testid BIGINT,
	instructionno BIGINT,
	instructionname VARCHAR(32672),
	instructiontext VARCHAR(32672),
	instructiontype VARCHAR(32672)
);

CREATE TABLE t_answerscale (
	Id BIGINT NOT NULL PRIMARY KEY,
	scaleno BIGINT,
	scalename VARCHAR(32672),
	testid BIGINT
);

CREATE TABLE t_answerscalepoint (
	Id BIGINT NOT NULL PRIMARY KEY,
	testid BIGINT,
	scaleno BIGINT,
	folder VARCHAR(32672),
	answerno INTEGER,
	scalevalue DOUBLE PRECISION,
	answertext VARCHAR(32672),
	pointname VARCHAR(32672),
	answersortvalue VARCHAR(32672)
);

CREATE TABLE t_answer (
	Id BIGINT NOT NULL PRIMARY KEY,
	testsessionid BIGINT,
	treenodeno BIGINT,
	treenodepath VARCHAR(32672),
	answerscalevalue DOUBLE PRECISION,
	testid BIGINT,
	answerscaleno BIGINT,
	itemno BIGINT,
	freecomment VARCHAR(32672)
);

CREATE TABLE t_testsession (
	Id BIGINT NOT NULL PRIMARY KEY,
	testid BIGINT,
	interviewerid BIGINT,
	probandid BIGINT,
	topicid BIGINT,
	testrepetitionid BIGINT,
	testdate VARCHAR(32672),
	sessiondate VARCHAR(32672),
	testrepetitiondescription VARCHAR(32672),
	testcompleted CHAR(1)
);

CREATE TABLE t_person (
	Id BIGINT NOT NULL PRIMARY KEY,
	name VARCHAR(32672),
	role VARCHAR(32672),
	testid BIGINT
);

CREATE TABLE t_persondefaultdescription (
	Id BIGINT NOT NULL PRIMARY KEY,
	description VARCHAR(32672),
	role VARCHAR(32672)
);

CREATE TABLE t_subtest (
	Id BIGINT NOT NULL PRIMARY KEY,
	testid BIGINT,
	subtestno BIGINT,
	folder VARCHAR(32672),
	subtestname VARCHAR(32672),
	subtestlabel VARCHAR(32672),
	evaluationrule VARCHAR(32672),
	evaluationexpression VARCHAR(32672),
	minpoledescription VARCHAR(32672),
	maxpoledescription VARCHAR(32672),
	reversepoledisplay CHAR(1),
	computesubstitutevalueenabled CHAR(1)
);

CREATE TABLE t_subtestnormvalue (
	Id BIGINT NOT NULL PRIMARY KEY,
	testid BIGINT,
	subtestno BIGINT,
	datasourcename VARCHAR(32672),
	average DOUBLE PRECISION,
	stddeviation DOUBLE PRECISION
);

CREATE TABLE t_subtest_stdwerte (
	Id BIGINT,
	testsessionid BIGINT,
	subtestno BIGINT,
	stdwert DOUBLE PRECISION
);

CREATE TABLE t_idiosyncratictext (
	Id BIGINT NOT NULL PRIMARY KEY,
	testid BIGINT,
	idiono BIGINT,
	idioname VARCHAR(32672),
	role VARCHAR(32672),
	timepoint VARCHAR(32672)
);

CREATE TABLE t_idiosyncratictextforindividual (
	Id BIGINT NOT NULL PRIMARY KEY,
	testid BIGINT,
	idiono BIGINT,
	personid BIGINT,
	testrepetitionid BIGINT,
	text VARCHAR(32672)
);

CREATE TABLE t_filedocument (
	Id BIGINT NOT NULL PRIMARY KEY,
	testid BIGINT,
	filename VARCHAR(32672),
	filedescription VARCHAR(32672),
	filedata BLOB
);

