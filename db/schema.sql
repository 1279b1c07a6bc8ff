-- Metadata database of the QC-verification program (MariaDB/MySQL): the tables and columns that
-- the program reads and writes.

-- tasks
CREATE TABLE IF NOT EXISTS bdi_tbl_34 (
  bdi_attrib_560 INT PRIMARY KEY,          -- task id
  bdi_attrib_562 TEXT,                     -- task inputs, JSON holding bdi_attrib_938 (process id)
  bdi_attrib_564 INT,                      -- approval reference (process) id
  bdi_attrib_565 VARCHAR(255),             -- copied into activity rows (bdi_attrib_2009)
  bdi_attrib_567 VARCHAR(255),             -- copied into activity rows (bdi_attrib_2010)
  bdi_attrib_568 DATETIME,                 -- end time
  bdi_attrib_569 INT,                      -- status: 110 succeeded, 25 failed
  bdi_attrib_572 TEXT                      -- failure message
);

-- use cases
CREATE TABLE IF NOT EXISTS bdi_tbl_30 (
  bdi_attrib_440 INT PRIMARY KEY,          -- use case id
  bdi_attrib_443 VARCHAR(255),             -- name
  bdi_attrib_483 TEXT                      -- description
);

-- processes of a use case
CREATE TABLE IF NOT EXISTS bdi_tbl_45 (
  bdi_attrib_938 INT PRIMARY KEY,          -- process id
  bdi_attrib_440 INT                       -- use case id
);

-- outputs of a process
CREATE TABLE IF NOT EXISTS bdi_tbl_53 (
  bdi_attrib_1100 INT PRIMARY KEY,         -- output table id
  bdi_attrib_938 INT,                      -- process id
  bdi_attrib_1192 VARCHAR(255),
  bdi_attrib_1033 VARCHAR(1024),           -- file path, for an output file
  bdi_attrib_1213 LONGTEXT                 -- JSON sample
);

-- output tables and files
CREATE TABLE IF NOT EXISTS bdi_tbl_1161 (
  bdi_attrib_1100 INT PRIMARY KEY,         -- output table id
  bdi_attrib_1102 VARCHAR(255),            -- table name, or the file's S3 key below the directory
  bdi_attrib_223 INT,                      -- destination id
  bdi_attrib_1108 VARCHAR(16),             -- file delimiter
  bdi_attrib_1109 INT,                     -- 1 when the file's first line holds the column names
  bdi_attrib_1113 INT                      -- row count
);

-- columns of the output tables
CREATE TABLE IF NOT EXISTS bdi_tbl_57 (
  bdi_attrib_1100 INT,                     -- output table id
  bdi_attrib_1364 VARCHAR(255),            -- column name
  bdi_attrib_1374 VARCHAR(16)              -- PII marker; NULL for a column that may be sampled
);

-- destinations
CREATE TABLE IF NOT EXISTS bdi_tbl_1020 (
  bdi_attrib_223 INT PRIMARY KEY,          -- destination id
  bdi_attrib_224 TEXT,                     -- enciphered JSON details (db_type, host, port, ...)
  bdi_attrib_295 INT,                      -- 1 when the database name is built from the pattern
  bdi_attrib_296 TEXT                      -- database name pattern, a JSON array
);

-- job queues of the services
CREATE TABLE IF NOT EXISTS bdi_tbl_32 (
  bdi_attrib_511 INT,                      -- service id
  bdi_attrib_516 VARCHAR(255)              -- queue name
);

-- mail host
CREATE TABLE IF NOT EXISTS bdi_tbl_16 (
  bdi_attrib_115 VARCHAR(255),             -- host
  bdi_attrib_116 VARCHAR(255),             -- account id
  bdi_attrib_117 TEXT                      -- enciphered password
);

-- approval requests
CREATE TABLE IF NOT EXISTS bdi_tbl_28 (
  bdi_attrib_422 INT PRIMARY KEY,          -- request id
  bdi_attrib_400 INT,                      -- application id
  bdi_attrib_47 INT,                       -- user id
  bdi_attrib_440 INT,                      -- approval reference (process) id
  bdi_attrib_423 INT,                      -- approval type
  bdi_attrib_342 INT,                      -- access role id
  bdi_attrib_424 INT,                      -- approval level
  bdi_attrib_425 VARCHAR(16),              -- approval status
  bdi_attrib_426 DATETIME,                 -- approval time
  bdi_attrib_427 VARCHAR(255),             -- approver name
  bdi_attrib_428 VARCHAR(255),             -- approver title
  bdi_attrib_429 VARCHAR(255),             -- approver email
  bdi_attrib_431 INT,
  bdi_attrib_432 DATETIME,                 -- time the request was mailed
  bdi_attrib_434 INT                       -- task id
);

-- activity log
CREATE TABLE IF NOT EXISTS bdi_tbl_142 (
  bdi_attrib_2003 INT,                     -- task id
  bdi_attrib_2004 INT,                     -- service id
  bdi_attrib_2005 VARCHAR(255),            -- service name
  bdi_attrib_2006 INT,                     -- use case id
  bdi_attrib_2007 VARCHAR(255),            -- use case name
  bdi_attrib_2008 TEXT,                    -- use case description
  bdi_attrib_2009 VARCHAR(255),
  bdi_attrib_2010 VARCHAR(255),
  bdi_attrib_2011 DATETIME,                -- time
  bdi_attrib_2012 VARCHAR(16),             -- status
  bdi_attrib_2013 TEXT                     -- message
);
