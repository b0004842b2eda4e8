-- jwebber schema for MariaDB: load it into an empty database, e.g.
--   mariadb -h 127.0.0.1 -u root -e 'create database jwebber'
--   mariadb -h 127.0.0.1 -u root jwebber < src/main/resources/sql/jwebber.sql

ALTER DATABASE CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci;
SET NAMES utf8mb4;
SET default_storage_engine = InnoDB;

-- channel tree
CREATE TABLE cms_09_canali (
  n09_cha_oid INT NOT NULL AUTO_INCREMENT,
  v09_cha_nome VARCHAR(50) NOT NULL DEFAULT '',
  v09_cha_descr VARCHAR(255) NOT NULL DEFAULT '',
  n09_cha_parent_oid INT NOT NULL DEFAULT 0,
  n09_pag_oid INT NULL,
  n09_cha_online_preview TINYINT(1) NOT NULL DEFAULT 0,
  n09_cha_online_produz TINYINT(1) NOT NULL DEFAULT 0,
  n09_cha_workflow TINYINT(1) NOT NULL DEFAULT 0,
  n09_cha_order INT NULL,
  v09_cha_usertypes VARCHAR(255) NOT NULL DEFAULT '',
  v09_cha_type VARCHAR(20) NOT NULL DEFAULT '',
  v09_cha_link VARCHAR(255) NOT NULL DEFAULT '',
  n09_cha_islink TINYINT(1) NOT NULL DEFAULT 0,
  n09_cha_isroot TINYINT(1) NOT NULL DEFAULT 0,
  n09_cha_ishttps TINYINT(1) NOT NULL DEFAULT 0,
  v09_cha_position VARCHAR(10) NOT NULL DEFAULT '',
  v09_cha_book VARCHAR(50) NOT NULL DEFAULT '',
  n09_cha_no_map TINYINT(1) NOT NULL DEFAULT 0,
  n09_cha_level INT NOT NULL DEFAULT 0,
  n09_cha_keywords VARCHAR(1000) NULL,
  n09_cha_key_desc VARCHAR(1000) NULL,
  PRIMARY KEY (n09_cha_oid),
  KEY (n09_cha_parent_oid),
  KEY (v09_cha_type, v09_cha_book)
);

-- contents: the values of the alias slots of their content type
CREATE TABLE cms_11_contenuti (
  n11_cnt_oid INT NOT NULL AUTO_INCREMENT,
  n11_tic_oid INT NOT NULL,
  v11_cnt_testo1 TEXT NULL,
  v11_cnt_testo2 TEXT NULL,
  v11_cnt_testo3 TEXT NULL,
  v11_cnt_testo4 TEXT NULL,
  v11_cnt_testo5 TEXT NULL,
  v11_cnt_testo6 TEXT NULL,
  v11_cnt_testo7 TEXT NULL,
  v11_cnt_testo8 TEXT NULL,
  v11_cnt_testo9 TEXT NULL,
  v11_cnt_testo10 TEXT NULL,
  n11_cnt_float1 DOUBLE NULL,
  n11_cnt_float2 DOUBLE NULL,
  n11_cnt_intero1 INT NULL,
  n11_cnt_intero2 INT NULL,
  v11_cnt_link1 VARCHAR(255) NULL,
  v11_cnt_link2 VARCHAR(255) NULL,
  v11_cnt_link3 VARCHAR(255) NULL,
  v11_cnt_link4 VARCHAR(255) NULL,
  v11_cnt_link5 VARCHAR(255) NULL,
  v11_cnt_image1 VARCHAR(255) NULL,
  v11_cnt_image2 VARCHAR(255) NULL,
  v11_cnt_image3 VARCHAR(255) NULL,
  v11_cnt_image4 VARCHAR(255) NULL,
  v11_cnt_image5 VARCHAR(255) NULL,
  d11_cnt_data1 DATETIME NULL,
  d11_cnt_data2 DATETIME NULL,
  d11_cnt_data3 DATETIME NULL,
  d11_cnt_data4 DATETIME NULL,
  d11_cnt_data5 DATETIME NULL,
  v11_cnt_attach1 VARCHAR(255) NULL,
  v11_cnt_attach2 VARCHAR(255) NULL,
  v11_cnt_attach3 VARCHAR(255) NULL,
  v11_cnt_attach4 VARCHAR(255) NULL,
  v11_cnt_attach5 VARCHAR(255) NULL,
  v11_cnt_attach6 VARCHAR(255) NULL,
  v11_cnt_attach7 VARCHAR(255) NULL,
  v11_cnt_attach8 VARCHAR(255) NULL,
  v11_cnt_attach9 VARCHAR(255) NULL,
  v11_cnt_attach10 VARCHAR(255) NULL,
  v11_cnt_selection1 VARCHAR(255) NULL,
  v11_cnt_selection2 VARCHAR(255) NULL,
  v11_cnt_selection3 VARCHAR(255) NULL,
  v11_cnt_selection4 VARCHAR(255) NULL,
  v11_cnt_selection5 VARCHAR(255) NULL,
  PRIMARY KEY (n11_cnt_oid),
  KEY (n11_tic_oid)
);

CREATE TABLE cms_12_contenuti_metadata (
  n12_cnt_oid INT NOT NULL,
  n12_cmd_online TINYINT(1) NOT NULL DEFAULT 0,
  d12_cmd_dat_creaz DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
  d12_cmd_dat_iniz DATETIME NULL,
  d12_cmd_dat_fine DATETIME NULL,
  d12_cmd_dat_mod DATETIME NULL,
  d12_cmd_approved DATETIME NULL,
  d12_cmd_deleted DATETIME NULL,
  v12_cmd_descr VARCHAR(255) NULL,
  PRIMARY KEY (n12_cnt_oid)
);

-- channel types: the languages of the site
CREATE TABLE cms_20_tipo_canale (
  v20_cha_type VARCHAR(20) NOT NULL,
  v20_cha_type_descr VARCHAR(100) NOT NULL DEFAULT '',
  n20_cha_type_default TINYINT(1) NOT NULL DEFAULT 0,
  v20_cha_container VARCHAR(255) NULL,
  n20_cha_type_created TINYINT(1) NOT NULL DEFAULT 0,
  PRIMARY KEY (v20_cha_type)
);

INSERT INTO cms_20_tipo_canale (v20_cha_type, v20_cha_type_descr, n20_cha_type_default, v20_cha_container, n20_cha_type_created) VALUES
  ('it', 'Italiano', 1, '', 0);

-- user profiles
CREATE TABLE cms_30_profilo (
  id_profilo VARCHAR(20) NOT NULL,
  denominazione VARCHAR(100) NOT NULL,
  PRIMARY KEY (id_profilo)
);

INSERT INTO cms_30_profilo (id_profilo, denominazione) VALUES
  ('ANON', 'Anonymous visitors'),
  ('ADMIN', 'Administrators');

-- policies: the built-in ones (is_admin = 1) guard the admin area
CREATE TABLE cms_31_policies (
  policy VARCHAR(50) NOT NULL,
  descr VARCHAR(255) NOT NULL DEFAULT '',
  is_admin TINYINT(1) NOT NULL DEFAULT 0,
  PRIMARY KEY (policy)
);

INSERT INTO cms_31_policies (policy, descr, is_admin) VALUES
  ('ADMIN_SUPERADMIN', 'Every permission', 1),
  ('ADMIN_AREA_ACCESS', 'Access to the admin area', 1),
  ('ADMIN_POLICIES', 'Policies', 1),
  ('ADMIN_PROFILES', 'Profiles', 1),
  ('ADMIN_USERS', 'Users', 1),
  ('ADMIN_CHANNEL_TYPE', 'Channel types', 1),
  ('ADMIN_CHANNELS_AND_PAGES', 'Channels and pages', 1),
  ('ADMIN_CONTENT_TYPES', 'Content types', 1),
  ('ADMIN_TEMPLATES', 'Templates', 1),
  ('ADMIN_CONTENTS_EDITING', 'Editing of contents', 1),
  ('ADMIN_CONTENTS_PUBLISHING', 'Publishing of contents', 1),
  ('ADMIN_SITE_STATISTICS', 'Site statistics', 1),
  ('ADMIN_NEWSLETTER', 'Newsletter', 1),
  ('ADMIN_TASK_MANAGER', 'Scheduled tasks', 1);

CREATE TABLE cms_32_prof_policy (
  id_profilo VARCHAR(20) NOT NULL,
  id_policy VARCHAR(50) NOT NULL,
  PRIMARY KEY (id_profilo, id_policy)
);

INSERT INTO cms_32_prof_policy (id_profilo, id_policy) VALUES
  ('ADMIN', 'ADMIN_SUPERADMIN'),
  ('ADMIN', 'ADMIN_AREA_ACCESS');

-- users: the password is the SHA-256 of the password followed by the key chiaveCifraturaPassword;
-- stato A active, CP must change the password, D deleted
CREATE TABLE cms_33_utente (
  userid INT NOT NULL AUTO_INCREMENT,
  username VARCHAR(50) NOT NULL,
  password VARCHAR(128) NULL,
  id_profilo VARCHAR(20) NOT NULL,
  nome VARCHAR(100) NULL,
  cognome VARCHAR(100) NULL,
  email VARCHAR(100) NULL,
  stato VARCHAR(2) NOT NULL DEFAULT 'A',
  can_see_preview TINYINT(1) NOT NULL DEFAULT 0,
  PRIMARY KEY (userid),
  KEY (username)
);

-- admin, password "admin", to be changed at the first login
INSERT INTO cms_33_utente (userid, username, password, id_profilo, nome, cognome, stato, can_see_preview) VALUES
  (1, 'admin', '6dab4f37a13d1357bda80dafa72e99fea0c01852cdc6a919e919dc98ab0aeada', 'ADMIN', 'Amministratore', '', 'CP', 1);

-- sequences: next_id is the last id given
CREATE TABLE cms_41_sequence (
  seq VARCHAR(50) NOT NULL,
  next_id INT NOT NULL DEFAULT 0,
  PRIMARY KEY (seq)
);

-- scheduled tasks: a WebTimerTask class with its parameters (name=value;name2=value2); delay in
-- milliseconds before the first run, rate in minutes between runs (negative: once)
CREATE TABLE cms_42_task (
  n42_tsk_oid INT NOT NULL AUTO_INCREMENT,
  v42_tsk_name VARCHAR(100) NOT NULL,
  v42_tsk_class VARCHAR(255) NOT NULL,
  v42_tsk_params VARCHAR(1000) NULL,
  n42_tsk_run_on_startup TINYINT(1) NOT NULL DEFAULT 1,
  n42_tsk_delay BIGINT NOT NULL DEFAULT 0,
  n42_tsk_rate INT NOT NULL DEFAULT -1,
  d42_tsk_next_run DATETIME NULL,
  n42_tsk_notify TINYINT(1) NOT NULL DEFAULT 0,
  v42_tsk_notify_email VARCHAR(1000) NULL,
  v42_tsk_notify_subject VARCHAR(255) NULL,
  v42_tsk_notify_message VARCHAR(1000) NULL,
  n42_tsk_stack_trace TINYINT(1) NOT NULL DEFAULT 0,
  PRIMARY KEY (n42_tsk_oid)
);

-- the steps of each run of a task: START, ERROR, STOP
CREATE TABLE cms_43_task_log (
  n43_log_oid INT NOT NULL AUTO_INCREMENT,
  n43_tsk_oid INT NOT NULL,
  v43_log_hashcode VARCHAR(40) NOT NULL,
  v43_log_action VARCHAR(5) NOT NULL,
  d43_log_date DATETIME NOT NULL,
  PRIMARY KEY (n43_log_oid),
  KEY (n43_tsk_oid)
);
