-- Schema di WebClass per PostgreSQL: tabelle, routine e dati di riferimento.
-- Nomi senza virgolette (PostgreSQL li riduce in minuscolo, e cosi' li trova il codice).
-- Il testo si confronta senza distinguere maiuscole e minuscole, come faceva il database
-- originale: 'training' = 'TRAINING'.
-- Caricato da scripts/setup-db.sh, che lo esegue solo su un database vuoto.

CREATE COLLATION IF NOT EXISTS ci (provider = icu, locale = 'und-u-ks-level2', deterministic = false);
CREATE DOMAIN stringa AS varchar COLLATE ci;

CREATE TABLE utente (
	login stringa PRIMARY KEY,
	password varchar,
	nome stringa,
	cognome stringa,
	email stringa,
	tipoUtente stringa
);

CREATE TABLE configurazione (
	login stringa PRIMARY KEY REFERENCES utente ON DELETE CASCADE ON UPDATE CASCADE,
	pathPreferredBrowser stringa DEFAULT 'echo',
	minTokensThreshold integer DEFAULT 0,
	minLenghtThreshold integer DEFAULT 2,
	maxLenghtThreshold integer DEFAULT 20,
	maxWordsPerCategoryAsFeatures integer DEFAULT 25,
	categoryDictionaryMaxSize integer DEFAULT 25,
	representationType integer DEFAULT 0,
	nroSessione integer DEFAULT 1,
	stato integer DEFAULT 1,
	kFactor integer DEFAULT 7,
	itemToShow integer DEFAULT 20,
	localhost stringa,
	porta stringa,
	modoEstrazione stringa,
	fScoreBeta double precision DEFAULT 1,
	usaThresholding boolean DEFAULT true,
	usaReiezione boolean DEFAULT false,
	usaSottoCategorie boolean DEFAULT true,
	usaHierFeatureSets boolean DEFAULT false,
	usaFlatMode boolean DEFAULT false,
	salvaMedie boolean DEFAULT false,
	salvaCategorie boolean DEFAULT false,
	nPunti integer DEFAULT 0
);

-- 'UNKNOWN' e' la radice implicita: non ha una riga, per questo padreCategoria non ha vincoli.
CREATE TABLE categoria (
	login stringa REFERENCES utente ON DELETE CASCADE ON UPDATE CASCADE,
	nomeCategoria stringa,
	padreCategoria stringa,
	threshold double precision,
	thresholdHNaiveBayesian double precision,
	thresholdHCentroids double precision,
	thresholdHModNaiveBayesian double precision,
	thresholdHSMO double precision,
	probPrioriNaiveBayesian double precision,
	PRIMARY KEY (login, nomeCategoria)
);

-- Le sottocategorie seguono il nuovo nome di una categoria rinominata.
CREATE FUNCTION rinominaSottocategorie() RETURNS trigger AS $$
BEGIN
	UPDATE categoria SET padreCategoria = NEW.nomeCategoria
	WHERE login = NEW.login AND padreCategoria = OLD.nomeCategoria;
	RETURN NEW;
END $$ LANGUAGE plpgsql;
CREATE TRIGGER rinominaSottocategorie AFTER UPDATE OF nomeCategoria ON categoria
	FOR EACH ROW WHEN (OLD.nomeCategoria IS DISTINCT FROM NEW.nomeCategoria)
	EXECUTE FUNCTION rinominaSottocategorie();

CREATE TABLE documento (
	idDocumento serial PRIMARY KEY,
	URL stringa,
	immagineBackground stringa,
	titolo stringa,
	testo text
);

CREATE TABLE appartenenza (
	login stringa,
	nomeCategoria stringa,
	idDocumento integer UNIQUE REFERENCES documento ON DELETE CASCADE,
	tipo stringa,
	FOREIGN KEY (login, nomeCategoria) REFERENCES categoria ON DELETE CASCADE ON UPDATE CASCADE
);

CREATE TABLE composizione (
	idDocumento integer REFERENCES documento ON DELETE CASCADE,
	token stringa,
	TF double precision,
	occorrenza integer,
	enfasiAdditiva double precision DEFAULT 0,
	enfasiMoltiplicativa double precision DEFAULT 0,
	PRIMARY KEY (idDocumento, token)
);

CREATE TABLE contesto (
	token stringa,
	idDocumento integer REFERENCES documento ON DELETE CASCADE,
	tag stringa
);

CREATE TABLE immagine (
	idDocumento integer REFERENCES documento ON DELETE CASCADE,
	URL stringa
);

CREATE TABLE immagineLink (
	idDocumento integer REFERENCES documento ON DELETE CASCADE,
	URL stringa,
	immagine stringa
);

CREATE TABLE testoLink (
	idDocumento integer REFERENCES documento ON DELETE CASCADE,
	URL stringa,
	parola stringa
);

CREATE TABLE stopword (
	login stringa REFERENCES utente ON DELETE CASCADE ON UPDATE CASCADE,
	parolaNonValida stringa,
	PRIMARY KEY (login, parolaNonValida)
);

-- feature e dizionario: categoria e' una foglia o una categoria padre (o 'UNKNOWN').
CREATE TABLE feature (
	login stringa REFERENCES utente ON DELETE CASCADE ON UPDATE CASCADE,
	token stringa,
	categoria stringa,
	valore double precision
);

CREATE TABLE dizionario (
	login stringa REFERENCES utente ON DELETE CASCADE ON UPDATE CASCADE,
	token stringa,
	categoria stringa,
	valore double precision
);

CREATE TABLE classificazione (
	login stringa REFERENCES utente ON DELETE CASCADE ON UPDATE CASCADE,
	categoria stringa,
	token stringa,
	probabilitaBayes double precision
);

CREATE TABLE classificazioneGerarchico (LIKE classificazione);

-- Vettori di apprendimento; categoria puo' essere '<padre>_sibling'.
CREATE TABLE classificazioneHNaiveBayesian (
	login stringa REFERENCES utente ON DELETE CASCADE ON UPDATE CASCADE,
	categoria stringa,
	token stringa,
	valore double precision
);
CREATE TABLE classificazioneHModNaiveBayesian (LIKE classificazioneHNaiveBayesian);
CREATE TABLE classificazioneHCentroids (LIKE classificazioneHNaiveBayesian);
CREATE TABLE classificazioneHSMO (LIKE classificazioneHNaiveBayesian);

CREATE TABLE modelHSMO (
	login stringa REFERENCES utente ON DELETE CASCADE ON UPDATE CASCADE,
	categoria stringa,
	model bytea,
	par1 integer,
	par2 bytea,
	PRIMARY KEY (login, categoria)
);

-- INSERT INTO query VALUES (?,?,?) vuole le colonne in quest'ordine.
CREATE TABLE query (
	login stringa REFERENCES utente ON DELETE CASCADE ON UPDATE CASCADE,
	nomeQuery stringa,
	testoQuery stringa,
	PRIMARY KEY (login, nomeQuery)
);

CREATE TABLE tokenQuery (
	token stringa,
	query stringa,
	login stringa,
	FOREIGN KEY (login, query) REFERENCES query ON DELETE CASCADE ON UPDATE CASCADE
);

CREATE TABLE attinenza (
	query stringa,
	categoria stringa,
	login stringa,
	FOREIGN KEY (login, query) REFERENCES query ON DELETE CASCADE ON UPDATE CASCADE
);

CREATE TABLE risultatiCategoria (
	login stringa REFERENCES utente ON DELETE CASCADE ON UPDATE CASCADE,
	modoEstrazione stringa,
	modoClassificazione stringa,
	tipoTest stringa,
	wordsXfeatSet integer,
	nomeCategoria stringa,
	precision double precision,
	recall double precision,
	fScore double precision,
	genErr double precision,
	specErr double precision,
	ncErr double precision
);

CREATE TABLE risultatiAverage (
	login stringa REFERENCES utente ON DELETE CASCADE ON UPDATE CASCADE,
	modoEstrazione stringa,
	modoClassificazione stringa,
	tipoTest stringa,
	wordsXfeatSet integer,
	microAverage double precision,
	precision double precision,
	recall double precision,
	fScore double precision,
	genErr double precision,
	specErr double precision,
	ncErr double precision
);

CREATE TABLE hierSubCategories (
	login stringa,
	parentCategory stringa,
	subCategory stringa
);

CREATE TABLE tmpCF (
	token stringa,
	CF integer
);

CREATE TABLE tagHTML (
	tagHTML stringa PRIMARY KEY,
	coefficiente integer
);

CREATE TABLE stato (
	codStato integer PRIMARY KEY,
	descrizione stringa
);

CREATE TABLE operazione (
	codOperazione stringa PRIMARY KEY,
	descrizione stringa
);

CREATE TABLE messaggio (
	codMessaggio integer PRIMARY KEY,
	testoMessaggio stringa
);

CREATE TABLE configurazioneIstantanea (
	stato integer REFERENCES stato,
	operazione stringa REFERENCES operazione,
	statoArrivo integer REFERENCES stato,
	codMessaggio integer REFERENCES messaggio,
	PRIMARY KEY (stato, operazione)
);

CREATE TABLE sessione (
	login stringa REFERENCES utente ON DELETE CASCADE ON UPDATE CASCADE,
	nroSessione integer,
	nroOperazione integer,
	data varchar(10),
	ora varchar(8),
	stato integer,
	operazione stringa,
	PRIMARY KEY (login, nroSessione, nroOperazione)
);

-- ROUTINE

-- Dizionario di una categoria: per ogni token dei documenti di training delle categorie in
-- hierSubCategories sotto p_categoria, max TF x PF^2 / CF, dove PF e' la frazione di quei
-- documenti che contengono il token e CF (da tmpCF) il numero di categorie del livello in cui
-- compare.
CREATE FUNCTION hierTrainingSetMaxTFPF2ICF(p_login varchar, p_categoria varchar)
RETURNS TABLE (token stringa, MaxTFPF2ICF double precision) AS $$
	WITH docs AS (
		SELECT DISTINCT a.idDocumento FROM hierSubCategories h
		JOIN appartenenza a ON a.login = h.login AND a.nomeCategoria = h.subCategory
		WHERE h.login = p_login AND h.parentCategory = p_categoria AND a.tipo = 'TRAINING')
	SELECT c.token,
		MAX(c.TF) * power(COUNT(*)::float8 / (SELECT COUNT(*) FROM docs), 2) / COALESCE(MAX(t.CF), 1)
	FROM docs JOIN composizione c ON c.idDocumento = docs.idDocumento
	LEFT JOIN tmpCF t ON t.token = c.token
	GROUP BY c.token
	ORDER BY 2 DESC, 1
$$ LANGUAGE sql;

-- Per ogni token, il numero di pagine di training della categoria che lo contengono.
CREATE FUNCTION occCategory(p_login varchar, p_categoria varchar)
RETURNS TABLE (token stringa, numeroPagine integer) AS $$
	SELECT c.token, COUNT(*)::integer
	FROM appartenenza a JOIN composizione c ON c.idDocumento = a.idDocumento
	WHERE a.login = p_login AND a.nomeCategoria = p_categoria AND a.tipo = 'TRAINING'
	GROUP BY c.token
	ORDER BY 1
$$ LANGUAGE sql;

-- Il coefficiente di ogni tag che avvolge il token nel documento.
CREATE FUNCTION EnfasiTagToken(p_idDocumento integer, p_token varchar)
RETURNS TABLE (coefficiente double precision) AS $$
	SELECT t.coefficiente::float8
	FROM contesto c JOIN tagHTML t ON t.tagHTML = c.tag
	WHERE c.idDocumento = p_idDocumento AND c.token = p_token
$$ LANGUAGE sql;

-- Significativita' dei documenti delle categorie di una query salvata:
-- somma sui token della query di QTF^2 x peso x ln(N/n), dove il peso e' TF (p_modo 0),
-- l'enfasi additiva (1) o moltiplicativa (2), N il numero di documenti dell'utente e n quelli
-- che contengono il token.
CREATE FUNCTION creaRilevanza2(p_login varchar, p_query varchar, p_modo integer DEFAULT 0)
RETURNS TABLE (idDocumento integer, URL stringa, significativita double precision, categoria stringa) AS $$
	WITH q AS (
		SELECT token, COUNT(*) AS qtf FROM tokenQuery
		WHERE login = p_login AND query = p_query GROUP BY token),
	n AS (SELECT COUNT(*)::float8 AS n FROM appartenenza WHERE login = p_login),
	df AS (
		SELECT c.token, COUNT(*)::float8 AS df
		FROM appartenenza a JOIN composizione c ON c.idDocumento = a.idDocumento
		WHERE a.login = p_login GROUP BY c.token)
	SELECT a.idDocumento, d.URL,
		SUM(q.qtf * q.qtf * CASE p_modo WHEN 1 THEN c.enfasiAdditiva WHEN 2 THEN c.enfasiMoltiplicativa ELSE c.TF END
			* ln(n.n / df.df)),
		a.nomeCategoria
	FROM appartenenza a
	JOIN documento d ON d.idDocumento = a.idDocumento
	JOIN composizione c ON c.idDocumento = a.idDocumento
	JOIN q ON q.token = c.token
	JOIN df ON df.token = c.token
	CROSS JOIN n
	WHERE a.login = p_login
		AND a.nomeCategoria IN (SELECT at.categoria FROM attinenza at WHERE at.login = p_login AND at.query = p_query)
	GROUP BY a.idDocumento, d.URL, a.nomeCategoria
	ORDER BY 3 DESC, 1
$$ LANGUAGE sql;

CREATE FUNCTION creaRilevanzaAdd(p_login varchar, p_query varchar)
RETURNS TABLE (idDocumento integer, URL stringa, significativita double precision, categoria stringa) AS $$
	SELECT * FROM creaRilevanza2(p_login, p_query, 1)
$$ LANGUAGE sql;

CREATE FUNCTION creaRilevanzaMol(p_login varchar, p_query varchar)
RETURNS TABLE (idDocumento integer, URL stringa, significativita double precision, categoria stringa) AS $$
	SELECT * FROM creaRilevanza2(p_login, p_query, 2)
$$ LANGUAGE sql;

-- DATI DI RIFERIMENTO

INSERT INTO tagHTML VALUES
	('TI', 4), ('H1', 3), ('H2', 2), ('H3', 2), ('H4', 1), ('ST', 1), ('EM', 1), ('QT', 1),
	('LK', 1), ('BO', 1), ('IT', 1), ('UN', 1), ('CI', 1), ('LI', 1);

INSERT INTO stato VALUES
	(1, 'Nessuna categoria'),
	(2, 'Categorie senza documenti di training'),
	(3, 'Categorie con documenti di training'),
	(21, 'Nessuna categoria, documenti di testing presenti'),
	(22, 'Categorie senza documenti di training, documenti di testing presenti'),
	(23, 'Categorie con documenti di training e di testing');

INSERT INTO operazione VALUES
	('ac', 'Aggiunta di una categoria'),
	('rc', 'Rimozione di una categoria'),
	('atp', 'Aggiunta di una pagina di training'),
	('asp', 'Aggiunta di una pagina di testing'),
	('rtp', 'Rimozione di una pagina di training'),
	('rsp', 'Rimozione di una pagina di testing'),
	('ef1', 'Estrazione delle feature HMaxTF'),
	('ef2', 'Estrazione delle feature HAMI'),
	('ef3', 'Estrazione delle feature HOR'),
	('upc', 'Modifica della configurazione'),
	('cb', 'Classificazione di una pagina: Naive Bayes'),
	('cc', 'Classificazione di una pagina: Centroidi'),
	('csc', 'Classificazione delle pagine di testing: Centroidi'),
	('csb', 'Classificazione delle pagine di testing: Naive Bayes');

INSERT INTO messaggio VALUES (0, 'Nessun messaggio');

-- Ogni operazione e' ammessa in ogni stato. Per ac, rc, atp, asp, rtp, rsp lo stato di arrivo
-- passa poi per ControlloreTraining: ac porta alle categorie senza training, atp al training
-- presente; gli altri restano nello stato di partenza.
INSERT INTO configurazioneIstantanea
	SELECT s.codStato, o.codOperazione,
		CASE WHEN o.codOperazione = 'ac' AND s.codStato IN (1, 21) THEN s.codStato + 1
			WHEN o.codOperazione = 'atp' THEN (s.codStato / 20) * 20 + 3
			ELSE s.codStato END,
		0
	FROM stato s CROSS JOIN operazione o;

-- Il primo utente, come lo crea putUser.
INSERT INTO utente VALUES ('admin', 'admin', 'Amministratore', 'WebClass', NULL, 'FINALE');
INSERT INTO configurazione (login, minLenghtThreshold, maxLenghtThreshold,
	maxWordsPerCategoryAsFeatures, categoryDictionaryMaxSize, representationType, nroSessione,
	stato, kFactor, localhost, porta)
	VALUES ('admin', 2, 20, 25, 25, 0, 1, 1, 7, 'localhost', '8080');
INSERT INTO categoria (login, nomeCategoria, thresholdHNaiveBayesian, thresholdHCentroids)
	VALUES ('admin', 'Reject', 0, 0);
