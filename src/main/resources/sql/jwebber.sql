-- jwebber schema for MariaDB: load it into an empty database, e.g.
--   mariadb -h 127.0.0.1 -u root -e 'create database jwebber'
--   mariadb -h 127.0.0.1 -u root jwebber < src/main/resources/sql/jwebber.sql

ALTER DATABASE CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci;
SET NAMES utf8mb4;
SET default_storage_engine = InnoDB;

-- who can see and edit each channel, page, content type and content
CREATE TABLE cms_01_profilo_canali (
  id_profilo VARCHAR(20) NOT NULL,
  n01_cha_oid INT NOT NULL,
  n01_cha_visible TINYINT(1) NOT NULL DEFAULT 0,
  n01_cha_editable TINYINT(1) NOT NULL DEFAULT 0,
  PRIMARY KEY (id_profilo, n01_cha_oid)
);

CREATE TABLE cms_02_profilo_pagine (
  id_profilo VARCHAR(20) NOT NULL,
  n02_pag_oid INT NOT NULL,
  n02_pag_editable TINYINT(1) NOT NULL DEFAULT 0,
  PRIMARY KEY (id_profilo, n02_pag_oid)
);

CREATE TABLE cms_03_profilo_tipi_contenuto (
  id_profilo VARCHAR(20) NOT NULL,
  n03_tic_oid INT NOT NULL,
  n03_tic_editable TINYINT(1) NOT NULL DEFAULT 0,
  PRIMARY KEY (id_profilo, n03_tic_oid)
);

-- page templates: the view under CMSWebRoot, its aliases (type 1 Testo, 4 InsiteEditor,
-- 2 Immagine) and the number of its content type slots
CREATE TABLE cms_04_template (
  n04_tpl_oid INT NOT NULL AUTO_INCREMENT,
  v04_tpl_nome VARCHAR(50) NOT NULL,
  v04_tpl_descr VARCHAR(255) NOT NULL DEFAULT '',
  n04_tpl_type INT NOT NULL DEFAULT 0,
  v04_tpl_thumb VARCHAR(255) NOT NULL DEFAULT '',
  v04_tpl_path VARCHAR(255) NOT NULL DEFAULT '',
  n04_tpl_num_ctypes INT NOT NULL DEFAULT 0,
  PRIMARY KEY (n04_tpl_oid)
);

CREATE TABLE cms_05_template_alias (
  n05_als_oid INT NOT NULL AUTO_INCREMENT,
  n05_tpl_oid INT NOT NULL,
  v05_als_alias VARCHAR(50) NOT NULL,
  n05_als_type INT NOT NULL,
  PRIMARY KEY (n05_als_oid),
  KEY (n05_tpl_oid)
);

-- the content type of each content type slot of a page
CREATE TABLE cms_06_pagine_tic (
  n06_pag_oid INT NOT NULL,
  n06_tic_pos INT NOT NULL,
  n06_tic_oid INT NOT NULL,
  PRIMARY KEY (n06_pag_oid, n06_tic_pos)
);

-- pages: n07_pag_oid_mod is 0 for a page not being edited, -1 for a new page never published,
-- the id of its working copy for a published page, the id of the page it previews for a
-- preview; working copies and previews are temporary (n07_pag_tmp)
CREATE TABLE cms_07_pagine (
  n07_pag_oid INT NOT NULL AUTO_INCREMENT,
  v07_pag_nome VARCHAR(50) NOT NULL DEFAULT '',
  v07_pag_descr VARCHAR(255) NOT NULL DEFAULT '',
  n07_tpl_oid INT NOT NULL DEFAULT 0,
  n07_pag_oid_mod INT NOT NULL DEFAULT 0,
  n07_pag_tmp TINYINT(1) NOT NULL DEFAULT 0,
  PRIMARY KEY (n07_pag_oid),
  KEY (n07_pag_oid_mod)
);

-- the value of each template alias of a page
CREATE TABLE cms_08_pagine_valori (
  n08_pag_oid INT NOT NULL,
  n08_als_oid INT NOT NULL,
  v08_val_valore TEXT NULL,
  PRIMARY KEY (n08_pag_oid, n08_als_oid)
);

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

-- content types: the labels of their alias slots (NULL or empty: slot not used)
CREATE TABLE cms_10_tipi_contenuto (
  n10_tic_oid INT NOT NULL AUTO_INCREMENT,
  v10_tic_nome VARCHAR(50) NOT NULL,
  v10_tic_descr VARCHAR(255) NOT NULL DEFAULT '',
  n10_tic_workflow TINYINT(1) NOT NULL DEFAULT 0,
  n10_tic_max_cnt INT NOT NULL DEFAULT 0,
  v10_tic_testo1 VARCHAR(100) NULL,
  v10_tic_testo2 VARCHAR(100) NULL,
  v10_tic_testo3 VARCHAR(100) NULL,
  v10_tic_testo4 VARCHAR(100) NULL,
  v10_tic_testo5 VARCHAR(100) NULL,
  v10_tic_testo6 VARCHAR(100) NULL,
  v10_tic_testo7 VARCHAR(100) NULL,
  v10_tic_testo8 VARCHAR(100) NULL,
  v10_tic_testo9 VARCHAR(100) NULL,
  v10_tic_testo10 VARCHAR(100) NULL,
  v10_tic_float1 VARCHAR(100) NULL,
  v10_tic_float2 VARCHAR(100) NULL,
  v10_tic_intero1 VARCHAR(100) NULL,
  v10_tic_intero2 VARCHAR(100) NULL,
  v10_tic_link1 VARCHAR(100) NULL,
  v10_tic_link2 VARCHAR(100) NULL,
  v10_tic_link3 VARCHAR(100) NULL,
  v10_tic_link4 VARCHAR(100) NULL,
  v10_tic_link5 VARCHAR(100) NULL,
  v10_tic_image1 VARCHAR(100) NULL,
  v10_tic_image2 VARCHAR(100) NULL,
  v10_tic_image3 VARCHAR(100) NULL,
  v10_tic_image4 VARCHAR(100) NULL,
  v10_tic_image5 VARCHAR(100) NULL,
  v10_tic_data1 VARCHAR(100) NULL,
  v10_tic_data2 VARCHAR(100) NULL,
  v10_tic_data3 VARCHAR(100) NULL,
  v10_tic_data4 VARCHAR(100) NULL,
  v10_tic_data5 VARCHAR(100) NULL,
  v10_tic_attach1 VARCHAR(100) NULL,
  v10_tic_attach2 VARCHAR(100) NULL,
  v10_tic_attach3 VARCHAR(100) NULL,
  v10_tic_attach4 VARCHAR(100) NULL,
  v10_tic_attach5 VARCHAR(100) NULL,
  v10_tic_attach6 VARCHAR(100) NULL,
  v10_tic_attach7 VARCHAR(100) NULL,
  v10_tic_attach8 VARCHAR(100) NULL,
  v10_tic_attach9 VARCHAR(100) NULL,
  v10_tic_attach10 VARCHAR(100) NULL,
  v10_tic_selection1 VARCHAR(100) NULL,
  v10_tic_selection2 VARCHAR(100) NULL,
  v10_tic_selection3 VARCHAR(100) NULL,
  v10_tic_selection4 VARCHAR(100) NULL,
  v10_tic_selection5 VARCHAR(100) NULL,
  PRIMARY KEY (n10_tic_oid)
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

-- the filter of a content type: its contents may be edited when the value of the alias
-- labelled v13_flt_alias is among the first column of v13_flt_query (with @userid and
-- @id_profilo)
CREATE TABLE cms_13_filtro_tipi_contenuto (
  n13_tic_oid INT NOT NULL,
  v13_flt_alias VARCHAR(50) NOT NULL,
  v13_flt_query VARCHAR(1000) NOT NULL,
  PRIMARY KEY (n13_tic_oid)
);

CREATE TABLE cms_14_profilo_contenuti (
  id_profilo VARCHAR(20) NOT NULL,
  n14_cnt_oid INT NOT NULL,
  n14_cnt_visible TINYINT(1) NOT NULL DEFAULT 0,
  PRIMARY KEY (id_profilo, n14_cnt_oid)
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
  ('it', 'Italiano', 1, '', 1);

-- channel positions: the menus
CREATE TABLE cms_21_posizione_canale (
  v21_pos_code VARCHAR(10) NOT NULL,
  v21_pos_descr VARCHAR(100) NOT NULL,
  PRIMARY KEY (v21_pos_code)
);

INSERT INTO cms_21_posizione_canale (v21_pos_code, v21_pos_descr) VALUES
  ('---', 'Any'),
  ('top', 'Top menu'),
  ('sx', 'Left menu'),
  ('inf', 'Footer menu'),
  ('hd', 'Hidden');

-- user profiles
CREATE TABLE cms_30_profilo (
  id_profilo VARCHAR(20) NOT NULL,
  denominazione VARCHAR(100) NOT NULL,
  PRIMARY KEY (id_profilo)
);

INSERT INTO cms_30_profilo (id_profilo, denominazione) VALUES
  ('ANON', 'Anonymous visitors'),
  ('ADMIN', 'Administrators');

-- the home of the site: template, page and channel of the language 'it', seen by everybody
INSERT INTO cms_04_template (n04_tpl_oid, v04_tpl_nome, v04_tpl_descr, n04_tpl_type, v04_tpl_path, n04_tpl_num_ctypes) VALUES
  (1, 'Pagina', 'A title, a text and the contents of a content type', 0, 'page.jsp', 1);

INSERT INTO cms_05_template_alias (n05_als_oid, n05_tpl_oid, v05_als_alias, n05_als_type) VALUES
  (1, 1, 'Titolo', 1),
  (2, 1, 'Testo', 4);

INSERT INTO cms_07_pagine (n07_pag_oid, v07_pag_nome, v07_pag_descr, n07_tpl_oid) VALUES
  (1, 'Home', 'Home page', 1);

INSERT INTO cms_08_pagine_valori (n08_pag_oid, n08_als_oid, v08_val_valore) VALUES
  (1, 1, 'Benvenuti'),
  (1, 2, '');

INSERT INTO cms_09_canali (n09_cha_oid, v09_cha_nome, v09_cha_descr, n09_cha_parent_oid, n09_pag_oid, n09_cha_online_preview,
    n09_cha_online_produz, n09_cha_order, v09_cha_type, v09_cha_link, n09_cha_isroot, v09_cha_position, v09_cha_book, n09_cha_level) VALUES
  (1, 'Home', 'Home', 0, 1, 1, 1, 1, 'it', 'web?channel_id=1', 1, 'top', 'BOOK_HOME', 0);

INSERT INTO cms_01_profilo_canali (id_profilo, n01_cha_oid, n01_cha_visible, n01_cha_editable) VALUES
  ('ANON', 1, 1, 0),
  ('ADMIN', 1, 1, 1);

INSERT INTO cms_02_profilo_pagine (id_profilo, n02_pag_oid, n02_pag_editable) VALUES
  ('ADMIN', 1, 1);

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

-- extensions: the values of the alias slots of their extension type
CREATE TABLE cms_34_estensioni (
  id_t_estensioni INT NOT NULL AUTO_INCREMENT,
  id_t_tipo_ext INT NOT NULL,
  testo1 TEXT NULL,
  testo2 TEXT NULL,
  testo3 TEXT NULL,
  testo4 TEXT NULL,
  testo5 TEXT NULL,
  testo6 TEXT NULL,
  testo7 TEXT NULL,
  testo8 TEXT NULL,
  testo9 TEXT NULL,
  testo10 TEXT NULL,
  float1 DOUBLE NULL,
  float2 DOUBLE NULL,
  float3 DOUBLE NULL,
  `float4` DOUBLE NULL,
  float5 DOUBLE NULL,
  intero1 INT NULL,
  intero2 INT NULL,
  intero3 INT NULL,
  intero4 INT NULL,
  intero5 INT NULL,
  link1 VARCHAR(255) NULL,
  link2 VARCHAR(255) NULL,
  link3 VARCHAR(255) NULL,
  link4 VARCHAR(255) NULL,
  link5 VARCHAR(255) NULL,
  image1 VARCHAR(255) NULL,
  image2 VARCHAR(255) NULL,
  image3 VARCHAR(255) NULL,
  image4 VARCHAR(255) NULL,
  image5 VARCHAR(255) NULL,
  image6 VARCHAR(255) NULL,
  image7 VARCHAR(255) NULL,
  image8 VARCHAR(255) NULL,
  image9 VARCHAR(255) NULL,
  image10 VARCHAR(255) NULL,
  data1 DATETIME NULL,
  data2 DATETIME NULL,
  data3 DATETIME NULL,
  data4 DATETIME NULL,
  data5 DATETIME NULL,
  attach1 VARCHAR(255) NULL,
  attach2 VARCHAR(255) NULL,
  attach3 VARCHAR(255) NULL,
  attach4 VARCHAR(255) NULL,
  attach5 VARCHAR(255) NULL,
  attach6 VARCHAR(255) NULL,
  attach7 VARCHAR(255) NULL,
  attach8 VARCHAR(255) NULL,
  attach9 VARCHAR(255) NULL,
  attach10 VARCHAR(255) NULL,
  selection1 VARCHAR(255) NULL,
  selection2 VARCHAR(255) NULL,
  selection3 VARCHAR(255) NULL,
  selection4 VARCHAR(255) NULL,
  selection5 VARCHAR(255) NULL,
  PRIMARY KEY (id_t_estensioni)
);

-- extension types: the labels of their alias slots
CREATE TABLE cms_35_tipo_ext (
  id_t_tipo_ext INT NOT NULL AUTO_INCREMENT,
  nome VARCHAR(50) NOT NULL,
  descr VARCHAR(255) NOT NULL DEFAULT '',
  tb_testo1 VARCHAR(100) NULL,
  tb_testo2 VARCHAR(100) NULL,
  tb_testo3 VARCHAR(100) NULL,
  tb_testo4 VARCHAR(100) NULL,
  tb_testo5 VARCHAR(100) NULL,
  tb_testo6 VARCHAR(100) NULL,
  tb_testo7 VARCHAR(100) NULL,
  tb_testo8 VARCHAR(100) NULL,
  tb_testo9 VARCHAR(100) NULL,
  tb_testo10 VARCHAR(100) NULL,
  tb_float1 VARCHAR(100) NULL,
  tb_float2 VARCHAR(100) NULL,
  tb_float3 VARCHAR(100) NULL,
  tb_float4 VARCHAR(100) NULL,
  tb_float5 VARCHAR(100) NULL,
  tb_intero1 VARCHAR(100) NULL,
  tb_intero2 VARCHAR(100) NULL,
  tb_intero3 VARCHAR(100) NULL,
  tb_intero4 VARCHAR(100) NULL,
  tb_intero5 VARCHAR(100) NULL,
  tb_link1 VARCHAR(100) NULL,
  tb_link2 VARCHAR(100) NULL,
  tb_link3 VARCHAR(100) NULL,
  tb_link4 VARCHAR(100) NULL,
  tb_link5 VARCHAR(100) NULL,
  tb_image1 VARCHAR(100) NULL,
  tb_image2 VARCHAR(100) NULL,
  tb_image3 VARCHAR(100) NULL,
  tb_image4 VARCHAR(100) NULL,
  tb_image5 VARCHAR(100) NULL,
  tb_image6 VARCHAR(100) NULL,
  tb_image7 VARCHAR(100) NULL,
  tb_image8 VARCHAR(100) NULL,
  tb_image9 VARCHAR(100) NULL,
  tb_image10 VARCHAR(100) NULL,
  tb_data1 VARCHAR(100) NULL,
  tb_data2 VARCHAR(100) NULL,
  tb_data3 VARCHAR(100) NULL,
  tb_data4 VARCHAR(100) NULL,
  tb_data5 VARCHAR(100) NULL,
  tb_attach1 VARCHAR(100) NULL,
  tb_attach2 VARCHAR(100) NULL,
  tb_attach3 VARCHAR(100) NULL,
  tb_attach4 VARCHAR(100) NULL,
  tb_attach5 VARCHAR(100) NULL,
  tb_attach6 VARCHAR(100) NULL,
  tb_attach7 VARCHAR(100) NULL,
  tb_attach8 VARCHAR(100) NULL,
  tb_attach9 VARCHAR(100) NULL,
  tb_attach10 VARCHAR(100) NULL,
  tb_selection1 VARCHAR(100) NULL,
  tb_selection2 VARCHAR(100) NULL,
  tb_selection3 VARCHAR(100) NULL,
  tb_selection4 VARCHAR(100) NULL,
  tb_selection5 VARCHAR(100) NULL,
  PRIMARY KEY (id_t_tipo_ext)
);

-- sequences: next_id is the last id given
CREATE TABLE cms_41_sequence (
  seq VARCHAR(50) NOT NULL,
  next_id INT NOT NULL DEFAULT 0,
  PRIMARY KEY (seq)
);

-- scheduled tasks: a WebTimerTask class with its parameters (name=value;name2=value2); delay in
-- milliseconds before the first run, rate in minutes between runs (0 or negative: once)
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
