-- Schema and rows of MoneyReader.sqlite, which stubs/data_server.py builds for default.zip.
-- The app reads these tables by column position: keep the column orders.
CREATE TABLE banknote (code TEXT PRIMARY KEY, name TEXT NOT NULL, symbol TEXT NOT NULL, available TEXT NOT NULL DEFAULT '0');
CREATE TABLE rate_exchange (base_code TEXT, rate_code TEXT, rate TEXT);
-- CountryEntity is built from columns 0, 2 and 1: code, name, banknote code
CREATE TABLE country (code TEXT PRIMARY KEY, banknote_code TEXT NOT NULL, name TEXT NOT NULL);
CREATE TABLE country_banknote (country_code TEXT NOT NULL, banknote_code TEXT NOT NULL);
-- image_name is <code>_<value>_<side>, side F (front) or B (back)
CREATE TABLE banknote_image (code TEXT NOT NULL, image_name TEXT NOT NULL);
-- info is <code>_<value>_<side>; the banknote camera fills this table
CREATE TABLE history (time TEXT, image_name TEXT, info TEXT);

INSERT INTO banknote (code, name, symbol) VALUES
 ('USD', 'US Dollar', '$'), ('EUR', 'Euro', '€'), ('VND', 'Vietnamese Dong', '₫'),
 ('JPY', 'Japanese Yen', '¥'), ('CNY', 'Chinese Yuan', '元'), ('GBP', 'British Pound', '£'),
 ('AUD', 'Australian Dollar', 'A$'), ('CHF', 'Swiss Franc', 'Fr'), ('XOF', 'West African CFA Franc', 'CFA'),
 ('AFN', 'Afghan Afghani', '؋'), ('THB', 'Thai Baht', '฿'), ('KRW', 'South Korean Won', '₩');

INSERT INTO country (code, banknote_code, name) VALUES
 ('USA', 'USD', 'United States'), ('VNM', 'VND', 'Vietnam'), ('JPN', 'JPY', 'Japan'), ('CHN', 'CNY', 'China'),
 ('GBR', 'GBP', 'United Kingdom'), ('AUS', 'AUD', 'Australia'), ('CHE', 'CHF', 'Switzerland'),
 ('SEN', 'XOF', 'Senegal'), ('CIV', 'XOF', 'Ivory Coast'), ('AFG', 'AFN', 'Afghanistan'), ('THA', 'THB', 'Thailand'),
 ('KOR', 'KRW', 'South Korea'), ('DEU', 'EUR', 'Germany'), ('FRA', 'EUR', 'France'), ('ITA', 'EUR', 'Italy'),
 ('ESP', 'EUR', 'Spain'), ('NLD', 'EUR', 'Netherlands'), ('BEL', 'EUR', 'Belgium'), ('AUT', 'EUR', 'Austria'),
 ('PRT', 'EUR', 'Portugal'), ('FIN', 'EUR', 'Finland');

INSERT INTO country_banknote (country_code, banknote_code) SELECT code, banknote_code FROM country;

INSERT INTO banknote_image (code, image_name) VALUES
 ('USD', 'USD_1_F'), ('USD', 'USD_1_B'), ('USD', 'USD_5_F'), ('USD', 'USD_20_F'), ('USD', 'USD_20_B'),
 ('EUR', 'EUR_5_F'), ('EUR', 'EUR_10_F'), ('EUR', 'EUR_10_B'), ('VND', 'VND_10000_F'), ('VND', 'VND_50000_B'),
 ('JPY', 'JPY_1000_F'), ('CNY', 'CNY_10_F'), ('GBP', 'GBP_5_F'), ('AUD', 'AUD_5_F'), ('CHF', 'CHF_10_F'),
 ('XOF', 'XOF_1000_F'), ('AFN', 'AFN_100_F'), ('AFN', 'AFN_100_B'), ('THB', 'THB_100_F'), ('KRW', 'KRW_1000_F');
