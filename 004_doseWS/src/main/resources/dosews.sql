-- Annotation database used by wrappers.DBWrapperImpl (PostgreSQL).
-- Load with: psql -d dosedb -f dosews.sql   (safe to load again: it drops and recreates).

DROP VIEW IF EXISTS wsviewannotations;
DROP TABLE IF EXISTS wsoccour, wsmword, wssynset, wsxannotations, wsannotations,
  wsfragment, wstopic, wsanntype, wsauthor;
DROP SEQUENCE IF EXISTS wssynset_idsynset_seq;

CREATE TABLE wsauthor (
  idwsauthor serial PRIMARY KEY,
  name varchar(255) NOT NULL UNIQUE
);

CREATE TABLE wsanntype (
  idwsanntype serial PRIMARY KEY,
  tname varchar(255) NOT NULL UNIQUE
);

-- topics are ontology concept URIs
CREATE TABLE wstopic (
  idwstopic serial PRIMARY KEY,
  tname varchar(1024) NOT NULL UNIQUE
);

-- a fragment is a page URI plus an XPath inside it
CREATE TABLE wsfragment (
  idwsfragment serial PRIMARY KEY,
  uri varchar(2048),
  xpath varchar(2048),
  UNIQUE (uri, xpath)
);

-- base annotations; an unknown author or type is stored as 0
CREATE TABLE wsannotations (
  idwsfragment integer NOT NULL,
  idwsauthor integer NOT NULL,
  idwstype integer NOT NULL,
  date timestamp,
  idwstopic integer NOT NULL,
  weight double precision
);

-- expanded annotations, read and written through the view wsviewannotations
CREATE TABLE wsxannotations (
  idwsfragment integer NOT NULL,
  idwsauthor integer NOT NULL,
  idwstype integer NOT NULL,
  date timestamp,
  idwstopic integer NOT NULL,
  weight double precision
);

CREATE VIEW wsviewannotations AS
  SELECT idwsfragment, idwsauthor, idwstype, date, idwstopic, weight FROM wsxannotations;

CREATE SEQUENCE wssynset_idsynset_seq;

CREATE TABLE wssynset (
  idwssynset integer PRIMARY KEY DEFAULT nextval('wssynset_idsynset_seq'),
  idwstopic integer NOT NULL,
  lang varchar(8) NOT NULL,
  content text,
  UNIQUE (idwstopic, lang)
);

CREATE TABLE wsmword (
  idwsmword serial PRIMARY KEY,
  content varchar(1024) NOT NULL UNIQUE
);

CREATE TABLE wsoccour (
  idwssynset integer NOT NULL,
  idwsmword integer NOT NULL,
  occourence integer,
  weight double precision
);

CREATE INDEX wsannotations_frag ON wsannotations (idwsfragment);
CREATE INDEX wsxannotations_frag ON wsxannotations (idwsfragment);
CREATE INDEX wsxannotations_topic ON wsxannotations (idwstopic);

-- the author and type the services use, and the concepts of files/ontology/ontology.owl
INSERT INTO wsauthor (name) VALUES ('default');
INSERT INTO wsanntype (tname) VALUES ('default');
INSERT INTO wstopic (tname) VALUES
  ('http://a.com/ontology#root1'), ('http://a.com/ontology#class11'),
  ('http://a.com/ontology#class12'), ('http://a.com/ontology#root2'),
  ('http://a.com/ontology#class21'), ('http://a.com/ontology#class22'),
  ('http://a.com/ontology#ente'), ('http://a.com/ontology#servizio');
